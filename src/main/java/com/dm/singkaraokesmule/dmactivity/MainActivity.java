/*
 * A launch gate that runs its checks in order: network, nganjukUtils.appValidator with the
 * nganjuk_key string, and storage permission. It then fetches the remote config with
 * SmartDataConfig. A valid config is saved through SmartDataPreferences, and the user goes to
 * AddName or ListUserData depending on the saved user count. Each failing step stops the progress
 * animation and shows a dialog. The retry buttons go back to the step that failed; the other
 * dialogs only offer exitApp. Back also exits.
 */
package com.dm.singkaraokesmule.dmactivity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dm.singkaraokesmule.R;
import com.dm.singkaraokesmule.dmdb.UsersDataB;
import com.dm.singkaraokesmule.dmutils.GlobalDataUtils;
import com.dm.singkaraokesmule.dmutils.SmartDataConfig;
import com.dm.singkaraokesmule.dmutils.SmartDataPreferences;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

import wong.nganjuk.sakti.NganjukUtils;

public class MainActivity extends MainMenu {

    /**
     * Only updated on API M and above; below M it stays false but is never read there, because
     * both checks in checkStoragePermission are gated on M.
     */
    private boolean hasPermission = false;
    /**
     * Request code matched in onRequestPermissionsResult to recognise this permission request.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    private Resources res;
    private UsersDataB usersDB;
    private SmoothProgressBar progressBar;
    private SmartDataPreferences smartPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        res = getResources();
        GlobalDataUtils globalUtils = new GlobalDataUtils(this);
        usersDB = new UsersDataB(this);
        smartPreferences = new SmartDataPreferences(this);
        NganjukUtils nganjukUtils = new NganjukUtils(this);
        String nganjukKey = res.getString(R.string.nganjuk_key);

        progressBar = findViewById(R.id.progressBar);
        TextView appVer = findViewById(R.id.appVer);
        String versionName = "1.1.17.4.17";
        // Shown as the app name followed by " v" and the fixed versionName string.
        appVer.setText(res.getString(R.string.app_name) + " v" + versionName);

        // Checking online status first means the validator and the permission request never run
        // offline.
        if (!globalUtils.isOnline()) {
            dialogNotOnline();
        } else if (!nganjukUtils.appValidator(nganjukKey)) {
            dialogUnauthorized();
        } else {
            checkStoragePermission();
        }

    }

    private void goToMainPage() {
        Intent intent;
        // With no saved users the user goes to AddName; otherwise to ListUserData. This activity
        // is not finished here.
        if (usersDB.count() == 0) {
            intent = new Intent(this, AddName.class);
        } else {
            intent = new Intent(this, ListUserData.class);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
    }

    /**
     * The bar spins for the whole fetch; onStart does nothing, so all results are handled in
     * onFinish.
     */
    private void getConfig() {
        progressBar.setIndeterminate(true);
        SmartDataConfig smartConfig = new SmartDataConfig(this, new SmartDataConfig.Response() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(String data) {
                try {
                    // Only nonempty JSON whose "error" is present, non-null and false is accepted.
                    // For example {"error":false,...} is saved and navigates on. {"error":true}, a
                    // missing or null "error", and unparsable text all lead to dialogGetConfig.
                    if (data == null || data.isEmpty()) {
                        dialogGetConfig();
                        return;
                    }
                    JSONObject json = new JSONObject(data);
                    if (json.has("error") && !json.isNull("error")) {
                        boolean error = json.getBoolean("error");
                        if (!error) {
                            smartPreferences.updateConfig(json);
                            goToMainPage();
                        } else {
                            dialogGetConfig();
                        }
                    } else {
                        dialogGetConfig();
                    }
                } catch (JSONException e) {
                    dialogGetConfig();
                }

            }
        });
        // Starts the request; the result comes back through onFinish.
        smartConfig.execute();
    }

    private void dialogGetConfig() {
        // Retry calls getConfig again, which restarts the indeterminate bar.
        progressBar.setIndeterminate(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setMessage(res.getString(R.string.config_failed));
        builder.setPositiveButton(res.getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getConfig();
            }
        });
        builder.setNeutralButton(res.getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                exitApp();
            }
        });
        AlertDialog alert = builder.create();
        // Showing a dialog on a destroyed or finishing activity can fail, so the dialog is shown
        // only while the activity is alive.
        if (!isDestroyed() && !isFinishing()) {
            alert.show();
        }
    }

    private void dialogNotOnline() {
        progressBar.setIndeterminate(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setMessage(res.getString(R.string.noinet));
        builder.setPositiveButton(res.getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                exitApp();
            }
        });
        AlertDialog alert = builder.create();
        // Not cancelable, so exit is the only way out when offline.
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        if (!isDestroyed() && !isFinishing()) {
            alert.show();
        }
    }

    /**
     * Same fixed dialog as the offline one, used when appValidator rejects nganjuk_key.
     */
    private void dialogUnauthorized() {
        progressBar.setIndeterminate(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setMessage(res.getString(R.string.unauthorized));
        builder.setPositiveButton(res.getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                exitApp();
            }
        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        if (!isDestroyed() && !isFinishing()) {
            alert.show();
        }
    }

    private void checkStoragePermission() {
        progressBar.setIndeterminate(true);
        // Before M, storage permission is granted at install, so the code goes straight to
        // getConfig.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermission) {
            requestStoragePermission();
        } else {
            getConfig();
        }
    }

    private void requestStoragePermission() {
        // Asks for write and read under one request code, so grantResults holds both answers.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                REQUEST_WRITE_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Example: grantResults {GRANTED, DENIED} sets this flag, shows dialogPermission and skips
        // getConfig; {GRANTED, GRANTED} leaves it false and fetches the config.
        boolean permissionError = false;
        // Other request codes leave permissionError false, so getConfig runs for them too.
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE:
                // An empty result array, as from an interrupted request, leaves permissionError
                // false, so config is still fetched.
                if (grantResults.length > 0) {
                    for (int result : grantResults) {
                        if (result == PackageManager.PERMISSION_DENIED) {
                            permissionError = true;
                            break;
                        }
                    }
                    if (permissionError) {
                        dialogPermission();
                    }
                }
                break;
            default:
                break;
        }
        if (!permissionError) {
            getConfig();
        }
    }

    private void dialogPermission() {
        progressBar.setIndeterminate(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setMessage(res.getString(R.string.permittionerror));
        // Retry asks for the permissions again directly; the answer comes back through
        // onRequestPermissionsResult.
        builder.setPositiveButton(res.getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestStoragePermission();
            }
        });
        builder.setNeutralButton(res.getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                exitApp();
            }
        });
        AlertDialog alert = builder.create();
        if (!isDestroyed() && !isFinishing()) {
            alert.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the app from the launch screen instead of returning to any earlier screen.
        exitApp();
    }

}
