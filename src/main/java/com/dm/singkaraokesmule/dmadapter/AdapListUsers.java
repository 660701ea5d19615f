/*
 * Lists user accounts from JSON objects appended through insertItem, with a banner ad row inserted
 * at a fixed interval, and lets each account be saved to UsersDataB or opened. A handle of "ads"
 * marks an ad row; other rows show handle, account id and a Glide avatar. The add icon is hidden
 * once the store has the account id, and an add reports success or failure in a long toast. Card
 * taps open PerformUser for the account unless showInterstitial() returns true.
 */
package com.dm.singkaraokesmule.dmadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dm.singkaraokesmule.R;
import com.dm.singkaraokesmule.dmactivity.PerformUser;
import com.dm.singkaraokesmule.dmdb.UsersDataB;
import com.dm.singkaraokesmule.dmutils.GlobalAdsMobile;
import com.dm.singkaraokesmule.dmutils.ImageDataVector;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;

import org.apache.commons.codec.binary.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapListUsers extends RecyclerView.Adapter<AdapListUsers.ViewHolder> {

    private final Context context;
    private final Activity activity;
    private final GlobalAdsMobile globalAds;
    /**
     * Ids of accepted objects, so insertItem appends each id once; ad markers add nothing here.
     */
    private final ArrayList<String> listid;
    private final UsersDataB usersDB;
    private final Resources res;
    /**
     * Rows in display order, user objects and ad markers alike; ad markers carry only a handle.
     */
    private JSONArray jsonData;

    private final Drawable defaultIcon;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final CardView cardView;
        private final ImageView thumb, add;
        private final TextView title, idaccount;

        private final LinearLayout ads;
        private final RelativeLayout content;

        private ViewHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.cardView);

            thumb = itemView.findViewById(R.id.thumb);
            title = itemView.findViewById(R.id.title);
            idaccount = itemView.findViewById(R.id.idaccount);

            add = itemView.findViewById(R.id.add);

            ads = itemView.findViewById(R.id.ads);

            content = itemView.findViewById(R.id.content);
        }
    }

    public AdapListUsers(Context context, GlobalAdsMobile globalAds, UsersDataB usersDB) {
        this.context = context;
        this.globalAds = globalAds;
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;

        this.usersDB = usersDB;

        // Kept for the toast strings shown after an add attempt.
        res = context.getResources();

        listid = new ArrayList<>();
        jsonData = new JSONArray();

        ImageDataVector imageDataVector = new ImageDataVector();
        defaultIcon = imageDataVector.getDrawable(context, context.getResources(), R.drawable.dm_person_24dp);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_user_list, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            JSONObject json = jsonData.getJSONObject(position);

            String handle = json.getString("handle");

            // The handle doubles as the ad marker, so getString above runs for both kinds; an
            // object without a handle throws and ends the bind.
            if (StringUtils.equals(handle, "ads")) {
                holder.ads.setVisibility(View.VISIBLE);
                holder.content.setVisibility(View.GONE);

                globalAds.bannerList(holder.ads, AdSize.BANNER, com.facebook.ads.AdSize.BANNER_HEIGHT_50);

                // The empty listener replaces one a recycled user holder may still hold, so
                // tapping an ad row opens nothing.
                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            } else {
                holder.ads.setVisibility(View.GONE);
                holder.content.setVisibility(View.VISIBLE);

                // getInt and getString throw for a missing key, ending the bind after the row was
                // already switched to content.
                final int accountId = json.getInt("accountId");
                final String picUrl = json.getString("picUrl");

                holder.title.setText(handle);

                holder.idaccount.setText(accountId + "");

                Glide.with(context)
                        .load(picUrl)
                        .override(72, 72)
                        .placeholder(defaultIcon)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.thumb);

                // The store is keyed by the id as text, converted the same way here and in the add
                // call, so a row added below is seen as existing on its next bind.
                if (usersDB.exists(String.valueOf(accountId))) {
                    holder.add.setVisibility(View.GONE);
                } else {
                    holder.add.setVisibility(View.VISIBLE);
                }

                holder.add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only a true result from add hides the icon; on false it stays visible
                        // and the failure message shows.
                        if (usersDB.add(String.valueOf(accountId), picUrl, handle)) {
                            showInfo(res.getString(R.string.add_user_success));
                            holder.add.setVisibility(View.GONE);
                        } else {
                            showInfo(res.getString(R.string.add_user_failed));
                        }
                    }
                });

                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When showInterstitial() returns true the tap starts nothing; a false
                        // result opens PerformUser with the int account id.
                        if (!globalAds.showInterstitial()) {
                            Intent intent = new Intent(context, PerformUser.class);
                            intent.putExtra("accountId", accountId);
                            context.startActivity(intent);

                            activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return jsonData.length();
    }

    /**
     * Appends only for a non-null, non-empty id not seen before. After the append an ad marker
     * with handle "ads" follows whenever the row count, ads included, is a multiple of 8, e.g. a
     * 16th row puts the next ad at index 16.
     */
    public void insertItem(JSONObject data, String id) {
        if (id != null && !id.isEmpty() && !listid.contains(id)) {
            int position = jsonData.length();
            jsonData.put(data);
            notifyItemInserted(position);

            listid.add(id);

            if ((jsonData.length() % 8) == 0) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("handle", "ads");

                    int adposition = jsonData.length();
                    jsonData.put(json);
                    notifyItemInserted(adposition);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Every add result is shown as a long toast in this adapter's context.
     */
    private void showInfo(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
