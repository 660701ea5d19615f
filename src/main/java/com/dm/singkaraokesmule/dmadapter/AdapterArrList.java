/*
 * Feeds a RecyclerView with entries added through insertItem, keeping content rows and banner-ad
 * rows in one JSONArray. insertItem appends an entry once per non-empty id, tracked in listid.
 * After any append that makes the array length a multiple of 8, it adds an ad placeholder whose
 * only field is key "ads". onBindViewHolder uses that key to switch each row between the ad
 * container and the content layout, and fills content rows with the cover, the optional owner
 * avatar and the texts. Tapping a content card opens the detail screen with the entry's key unless
 * the ad helper shows an interstitial.
 */
package com.dm.singkaraokesmule.dmadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dm.singkaraokesmule.R;
import com.dm.singkaraokesmule.dmactivity.DataViewArr;
import com.dm.singkaraokesmule.dmactivity.PerformUser;
import com.dm.singkaraokesmule.dmutils.GlobalAdsMobile;
import com.dm.singkaraokesmule.dmutils.ImageDataVector;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;

import org.apache.commons.codec.binary.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterArrList extends RecyclerView.Adapter<AdapterArrList.ViewHolder>{
    /**
     * Ids already inserted, used only to skip duplicates in insertItem; ad placeholders never get
     * an entry here.
     */
    private final ArrayList<String> listid;
    private final Activity activity;
    private final GlobalAdsMobile globalAds;
    private final Drawable defaultIcon;
    private final Context context;
    /**
     * Holds both content entries and ad placeholders, so indexes here are adapter positions and
     * getItemCount counts ads too.
     */
    private JSONArray jsonData;
    /**
     * When false, binding never touches the owner view at all.
     */
    private final boolean showOwner;

    public AdapterArrList(Context context, GlobalAdsMobile globalAds, boolean showOwner){
        super();
        this.context = context;
        this.globalAds = globalAds;
        this.showOwner = showOwner;
        // The context must be an Activity or this cast throws; the Activity runs the slide
        // transition after navigation.
        activity = (Activity) context;
        listid = new ArrayList<>();
        jsonData = new JSONArray();
        defaultIcon = new ImageDataVector().getDrawable(context, context.getResources(), R.drawable.dm_logo);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        //inflate your layout and pass it to view holder
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_arr_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position){
        try {
            JSONObject json = jsonData.getJSONObject(position);
            final String key = json.getString("key");

            // key is read first because ad placeholders carry nothing else, so the ad branch
            // avoids the fields that content rows require.
            if(StringUtils.equals(key,"ads")){
                //hideshow ads
                holder.ads.setVisibility(View.VISIBLE);
                holder.content.setVisibility(View.GONE);
                //init ads here
                globalAds.bannerList(holder.ads, AdSize.BANNER,
                        com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                // ad rows swallow card clicks
                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }else{
                // Both visibilities are set in each branch because a recycled holder may last have
                // shown the other kind of row.
                holder.ads.setVisibility(View.GONE);
                holder.content.setVisibility(View.VISIBLE);
                //load image
                if(json.has("coverUrl") && !json.isNull("coverUrl")){
                    String coverUrl = json.getString("coverUrl");
                    //image
                    Glide.with(context).load(coverUrl).override(72,72)
                            .placeholder(defaultIcon).diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.thumb);
                }else{
                    // cancel a load left pending by a recycled row
                    Glide.clear(holder.thumb);
                    holder.thumb.setImageDrawable(defaultIcon);
                }
                //set owner pic
                if(showOwner){
                    if(json.has("ownerAccountIcon") && !json.isNull("ownerAccountIcon")){
                        JSONObject jaccIcon = json.getJSONObject("ownerAccountIcon");
                        // Final so the avatar click opens the owner of this entry, not of whatever
                        // the holder showed before.
                        final int accountId = jaccIcon.getInt("accountId");
                        String picUrl = jaccIcon.getString("picUrl");
                        //image
                        Glide.with(context).load(picUrl).override(72,72)
                                .placeholder(defaultIcon).diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(holder.owner);
                        //set on click
                        holder.owner.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //go to performer page
                                Intent i = new Intent(context, PerformUser.class);
                                i.putExtra("accountId", accountId);
                                context.startActivity(i);
                                activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                            }
                        });
                    }else{
                        // drop the load and the click left by a recycled row
                        Glide.clear(holder.owner);
                        holder.owner.setImageDrawable(defaultIcon);
                        holder.owner.setOnClickListener(null);
                    }
                }
                //set data
                String artist = json.getString("artist");
                String name = json.getString("name");
                holder.title.setText(name);
                holder.artis.setText(artist);
                //set card on click
                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Navigation happens only when showInterstitial returns false, so one tap
                        // never shows an ad and opens the page.
                        if(!globalAds.showInterstitial()){
                            //go to data details
                            Intent i = new Intent(context, DataViewArr.class);
                            // The entry's key, not its adapter position, tells DataViewArr which
                            // entry to show.
                            i.putExtra("arrKey", key);
                            context.startActivity(i);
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
    public int getItemCount(){
        return jsonData.length();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final CardView cardView;
        private final ImageView thumb;
        private final TextView title;
        private final TextView artis;
        private final LinearLayout ads;
        private final RelativeLayout content;
        private final ImageView owner;
        //create view var
        private ViewHolder(View itemView) {
            super(itemView);
            //initialisasi var
            cardView = itemView.findViewById(R.id.cardView);
            thumb = itemView.findViewById(R.id.thumb);
            title = itemView.findViewById(R.id.title);
            artis = itemView.findViewById(R.id.artis);
            ads = itemView.findViewById(R.id.ads);
            content = itemView.findViewById(R.id.content);
            owner = itemView.findViewById(R.id.owner);

        }
    }

    public void insertItem(JSONObject data, String id){
        // Data with a null or empty id is dropped silently and never appears in the list.
        if(id != null && !id.isEmpty()) {
            if (!listid.contains(id)) {
                // The new entry's position is the length before put, which is the index put
                // appends at.
                int position = jsonData.length();

                jsonData.put(data);
                notifyItemInserted(position);

                //add id to list
                listid.add(id);

                //if need ads
                if (jsonData.length() % 8 == 0) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("key", "ads");
                        //insert item to list
                        int adposition = jsonData.length();

                        jsonData.put(json);
                        notifyItemInserted(adposition);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }
}
