/*
 * Shows song performances from JSON objects appended through insertItem, with a banner ad row
 * mixed in at a fixed interval. Each accepted object goes into jsonData and its id into listid,
 * and the RecyclerView is told of each single insertion. onBindViewHolder tells ad rows from songs
 * by a performanceKey of "ads": ad rows only get a banner from GlobalAdsMobile, while song rows
 * show cover, formatted creation time, title and a duet count. Taps on a song or its duet badge
 * open PerformViewData or ChildPerform with the performance key, unless showInterstitial() returns
 * true.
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
import com.dm.singkaraokesmule.dmactivity.ChildPerform;
import com.dm.singkaraokesmule.dmactivity.PerformViewData;
import com.dm.singkaraokesmule.dmutils.GlobalAdsMobile;
import com.dm.singkaraokesmule.dmutils.GlobalDataUtils;
import com.dm.singkaraokesmule.dmutils.ImageDataVector;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;

import org.apache.commons.codec.binary.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapListSong extends RecyclerView.Adapter<AdapListSong.ViewHolder> {

    private final Context context;
    private final Activity activity;
    private final GlobalAdsMobile globalAds;
    /**
     * Ids of accepted objects, checked by insertItem so an id is appended only once; ad markers
     * add nothing here.
     */
    private final ArrayList<String> listid;
    private final DateTimeZone timeZone;
    /**
     * Zone and formatter are fetched once from GlobalDataUtils and reused for every row's creation
     * time.
     */
    private final DateTimeFormatter formatter;
    /**
     * Rows in display order, song objects and ad markers alike; its length is the item count.
     */
    private JSONArray jsonData;

    private final Drawable defaultIcon;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final CardView cardView;
        private final ImageView thumb;
        private final TextView title, date;
        private final LinearLayout ads;
        private final RelativeLayout content, layoutDuet;
        private final TextView countDuet;

        private ViewHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.cardView);

            thumb = itemView.findViewById(R.id.thumb);
            title = itemView.findViewById(R.id.title);
            date = itemView.findViewById(R.id.date);

            ads = itemView.findViewById(R.id.ads);

            content = itemView.findViewById(R.id.content);

            layoutDuet = itemView.findViewById(R.id.layoutDuet);
            countDuet = itemView.findViewById(R.id.countDuet);
        }
    }

    public AdapListSong(Context context, GlobalAdsMobile globalAds) {
        this.context = context;
        this.globalAds = globalAds;

        // The context must be an Activity, or this cast throws ClassCastException; the activity
        // runs the slide transition after each navigation.
        activity = (Activity) context;

        GlobalDataUtils globalUtils = new GlobalDataUtils(context);

        listid = new ArrayList<>();
        jsonData = new JSONArray();

        timeZone = globalUtils.timeZone();
        formatter = globalUtils.formatter(timeZone);

        ImageDataVector imageDataVector = new ImageDataVector();
        defaultIcon = imageDataVector.getDrawable(context, context.getResources(), R.drawable.dm_logo);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_song_list, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            JSONObject json = jsonData.getJSONObject(position);

            final String performanceKey = json.getString("performanceKey");

            // A performanceKey of "ads" marks the object insertItem adds for a banner; getString
            // above throws for an object with no performanceKey, which ends the bind.
            if (StringUtils.equals(performanceKey, "ads")) {
                holder.ads.setVisibility(View.VISIBLE);
                holder.content.setVisibility(View.GONE);

                globalAds.bannerList(holder.ads, AdSize.BANNER, com.facebook.ads.AdSize.BANNER_HEIGHT_50);

                // The empty listener replaces one a recycled song holder may still hold, so
                // tapping an ad row opens nothing.
                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            } else {
                holder.ads.setVisibility(View.GONE);
                holder.content.setVisibility(View.VISIBLE);

                // When "coverUrl" is missing or JSON null, the default icon is set directly, after
                // cancelling a load a recycled holder may still have pending. Setting it also clears
                // an image the holder may still show.
                if (json.has("coverUrl") && !json.isNull("coverUrl")) {
                    String coverUrl = json.getString("coverUrl");

                    Glide.with(context)
                            .load(coverUrl)
                            .override(72, 72)
                            .placeholder(defaultIcon)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.thumb);
                } else {
                    Glide.clear(holder.thumb);
                    holder.thumb.setImageDrawable(defaultIcon);
                }

                // createdAt is read as seconds and multiplied by 1000 for Joda's milliseconds,
                // e.g. 90 becomes 90000 ms, then printed in the configured zone.
                Long createdAt = json.getLong("createdAt");

                DateTime datetime = new DateTime(createdAt * 1000, timeZone);
                String dateoutput = formatter.print(datetime);
                holder.date.setText(dateoutput);

                final String title = json.getString("title");
                holder.title.setText(title);

                // The duet badge shows only for a present, non-null childCount above zero; a count
                // of 0 or less hides it again.
                if (json.has("childCount") && !json.isNull("childCount")) {
                    holder.layoutDuet.setVisibility(View.VISIBLE);

                    int childCount = json.getInt("childCount");

                    if (childCount > 0) {
                        holder.countDuet.setText(childCount + "");

                        holder.layoutDuet.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // When showInterstitial() returns true the tap starts nothing; a
                                // false result opens ChildPerform with this row's key and title.
                                if (!globalAds.showInterstitial()) {
                                    Intent intent = new Intent(context, ChildPerform.class);
                                    intent.putExtra("performanceKey", performanceKey);
                                    intent.putExtra("title", title);
                                    context.startActivity(intent);

                                    activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                                }
                            }
                        });
                    } else {
                        holder.layoutDuet.setVisibility(View.GONE);
                    }
                } else {
                    holder.layoutDuet.setVisibility(View.GONE);
                }

                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // As with the duet badge, a true result from showInterstitial() leaves the
                        // tap without navigation; otherwise PerformViewData opens for this key.
                        if (!globalAds.showInterstitial()) {
                            Intent intent = new Intent(context, PerformViewData.class);
                            intent.putExtra("performanceKey", performanceKey);
                            context.startActivity(intent);

                            activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                        }
                    }
                });
            }
        } catch (JSONException e) {
            // A missing or mistyped key ends the bind at that step: views already set keep their
            // new values, and later ones keep what the recycled holder last showed.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return jsonData.length();
    }

    /**
     * Appends only for a non-null, non-empty id not seen before; other calls change nothing. An ad
     * marker follows whenever the row count, ads included, reaches a multiple of 8. Example: the
     * 8th song makes the length 8, so an ad goes to index 8 and the length becomes 9; seven more
     * songs reach 16 and the next ad lands at index 16, so after the first eight an ad follows
     * every seven songs.
     */
    public void insertItem(JSONObject data, String id) {
        if (id != null && !id.isEmpty() && !listid.contains(id)) {
            // The length before put is the index the new row takes, which notifyItemInserted
            // needs.
            int position = jsonData.length();
            jsonData.put(data);
            notifyItemInserted(position);

            listid.add(id);

            if ((jsonData.length() % 8) == 0) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("performanceKey", "ads");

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
