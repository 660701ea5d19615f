/*
 * Binds a JSON array of recent-track entries into a RecyclerView list where each row shows an
 * account's avatar and handle. The constructor keeps the array, the ad helper and the context as
 * an Activity. getItemCount sizes the list from the array, and onBindViewHolder reads the nested
 * accountIcon object of the entry at each position. Tapping a row first asks the ad helper for an
 * interstitial, and opens the performer screen with the account's id only when none is shown.
 */
package com.dm.singkaraokesmule.dmadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dm.singkaraokesmule.R;
import com.dm.singkaraokesmule.dmactivity.PerformUser;
import com.dm.singkaraokesmule.dmutils.GlobalAdsMobile;
import com.dm.singkaraokesmule.dmutils.ImageDataVector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapTrackRecent extends RecyclerView.Adapter<AdapTrackRecent.ViewHolder>{
    private final JSONArray jdata;
    private final Context context;
    private final Activity activity;
    private final Drawable defaultIcon;
    private final GlobalAdsMobile globalAds;

    public AdapTrackRecent(Context context, JSONArray jdata, GlobalAdsMobile globalAds){
        super();
        this.context = context;
        this.jdata = jdata;
        this.globalAds = globalAds;
        // The context must be an Activity or this cast throws at construction; the Activity is
        // needed for overridePendingTransition after each navigation.
        activity = (Activity) context;
        // Built once and reused as the loading placeholder for every row rather than rebuilt per
        // bind.
        defaultIcon = new ImageDataVector().getDrawable(context, context.getResources(), R.drawable.dm_logo);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        //inflate your layout and pass it to view holder
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_recent_tracks, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position){
        try {
            // Each entry must hold an accountIcon object with accountId as an int, handle and
            // picUrl; a missing key throws JSONException, caught below, and the row keeps whatever
            // a recycled holder showed before.
            JSONObject json = jdata.getJSONObject(position);
            JSONObject jaccIcon = json.getJSONObject("accountIcon");
            // Final so the click listener captures this position's id at bind time.
            final int accountId = jaccIcon.getInt("accountId");
            String handle = jaccIcon.getString("handle");
            String picUrl = jaccIcon.getString("picUrl");
            //image
            Glide.with(context).load(picUrl).override(72,72)
                    .placeholder(defaultIcon).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.userPic);
            //set data
            holder.accountName.setText(handle);
            //set on click
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Navigation happens only when showInterstitial returns false, so a tap that
                    // brings up an ad does not also open the page.
                    if(!globalAds.showInterstitial()){
                        //go to performer page
                        Intent i = new Intent(context, PerformUser.class);
                        i.putExtra("accountId", accountId);
                        context.startActivity(i);
                        activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount(){
        return jdata.length();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout rootView;
        private final ImageView userPic;
        private final TextView accountName;
        //create view var
        private ViewHolder(View itemView) {
            super(itemView);
            //initialisasi var
            rootView = itemView.findViewById(R.id.rootView);
            userPic = itemView.findViewById(R.id.userPic);
            accountName = itemView.findViewById(R.id.acoountName);
        }
    }
}
