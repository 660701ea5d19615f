/*
 * Base activity for the app's screens. onCreate builds the shared ad helper, onCreateOptionsMenu
 * wires the search box to open Search with the typed query, and onOptionsItemSelected routes the
 * other menu entries. Search, add-singer and saved-singers all open through openScreen, so each
 * new screen slides in, while exit hands off to a dialog that ends the task when it is confirmed.
 */
package com.dm.singkaraokesmule.dmactivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.dm.singkaraokesmule.R;
import com.dm.singkaraokesmule.dmfragment.FragNative;
import com.dm.singkaraokesmule.dmutils.GlobalAdsMobile;

/**
 * Base of the app's screens: it creates the ads, gives screens with a toolbar the app menu
 * (search, add a singer, saved singers, exit) and closes the app after the exit dialog.
 */
public class MainMenu extends AppCompatActivity {

    /**
     * Assigned in onCreate, so a subclass can use it only after its own call to super.onCreate has
     * returned.
     */
    protected GlobalAdsMobile globalAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalAds = new GlobalAdsMobile(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // The inflated menu must hold menu_search with a SearchView action view, otherwise the
        // lookup or the cast fails here.
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(MainMenu.this, Search.class);
                intent.putExtra("query", query);
                openScreen(intent);
                // Returning true marks the submit as handled, so the SearchView takes no default
                // action of its own.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // False leaves typing to the SearchView's default handling, and nothing is
                // searched until submit.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add_user:
                openScreen(new Intent(this, AddName.class));
                return true;
            case R.id.menu_user_list:
                openScreen(new Intent(this, ListUserData.class));
                return true;
            case R.id.menu_exit:
                exitApp();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void openScreen(Intent intent) {
        startActivity(intent);
        // Must come after startActivity so the slide animation applies to that transition.
        overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
    }

    /**
     * Shows the exit dialog with the native ad; its exit button closes every screen of the app.
     */
    public void exitApp() {
        FragNative fragNative = new FragNative();
        fragNative.setGlobalAds(globalAds);
        fragNative.onExit(new FragNative.ExitListener() {
            @Override
            public void onExit() {
                // Finishes this activity and the ones below it in the task that share its
                // affinity, which closes the whole app.
                finishAffinity();
            }
        });
        // The tag "exit" is how the dialog is found again through the fragment manager.
        fragNative.show(getFragmentManager(), "exit");
    }
}
