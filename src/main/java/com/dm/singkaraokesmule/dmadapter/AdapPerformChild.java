/*
 * Lists performances that each pair an owner with a partner, from JSON objects appended through
 * insertItem, with a banner ad row inserted at a fixed interval. A performanceKey of "ads" marks
 * an ad row. Other rows show cover, title, both singers' handles and the partner's avatar, taken
 * from the owner's accountIcon and the first recentTracks entry. Tapping the partner avatar opens
 * PerformUser and tapping the card opens PerformViewData, each only when showInterstitial()
 * returns false. A bind that hits missing JSON resets the partner avatar, names and both taps.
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
import com.dm.singkaraokesmule.dmactivity.PerformUser;
import com.dm.singkaraokesmule.dmactivity.PerformViewData;
import com.dm.singkaraokesmule.dmutils.GlobalAdsMobile;
import com.dm.singkaraokesmule.dmutils.ImageDataVector;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;

import org.apache.commons.codec.binary.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapPerformChild extends RecyclerView.Adapter<AdapPerformChild.ViewHolder> {

    private final Context context;
    private final Activity activity;
    private final GlobalAdsMobile globalAds;
    /**
     * Ids of accepted objects; contains compares with equals, so String ids match by content even
     * in this Object list.
     */
    private final ArrayList<Object> listid;
    /**
     * Rows in display order, performances and ad markers alike; the reference is final but the
     * array grows with each insert.
     */
    private final JSONArray jsonData;

    private final Drawable defaultIcon;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final CardView cardView;
        private final ImageView thumb;
        private final TextView title, users;

        private final LinearLayout ads;
        private final RelativeLayout content;

        private final ImageView thumbDuet;

        private ViewHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.cardView);

            thumb = itemView.findViewById(R.id.thumb);
            title = itemView.findViewById(R.id.title);
            users = itemView.findViewById(R.id.users);

            ads = itemView.findViewById(R.id.ads);

            content = itemView.findViewById(R.id.content);

            thumbDuet = itemView.findViewById(R.id.thumbDuet);
        }
    }

    public AdapPerformChild(Context context, GlobalAdsMobile globalAds) {
        this.context = context;
        this.globalAds = globalAds;

        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;

        listid = new ArrayList<>();
        jsonData = new JSONArray();

        ImageDataVector imageDataVector = new ImageDataVector();
        // dm_logo is the placeholder for both the cover and the partner avatar, and the fallback
        // when a row has no cover.
        defaultIcon = imageDataVector.getDrawable(context, context.getResources(), R.drawable.dm_logo);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_child_perform, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            JSONObject json = jsonData.getJSONObject(position);

            final String performanceKey = json.getString("performanceKey");

            // Ad markers carry only a performanceKey; getString above throws for an object without
            // one, and the catch then resets the row.
            if (StringUtils.equals(performanceKey, "ads")) {
                holder.ads.setVisibility(View.VISIBLE);
                holder.content.setVisibility(View.GONE);

                globalAds.bannerList(holder.ads, AdSize.BANNER, com.facebook.ads.AdSize.BANNER_HEIGHT_50);

                // The empty listener replaces one a recycled performance holder may still hold, so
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
                // cancelling a load a recycled row may have pending. This replaces a cover left by
                // a recycled row.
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

                // getString throws for a missing title; the catch then resets the partner and taps
                // while the cover stays as just set.
                final String title = json.getString("title");
                holder.title.setText(title);

                // The "accountIcon" handle names the performance owner, and the first
                // "recentTracks" entry supplies the partner. An empty recentTracks makes
                // getJSONObject(0) throw. The row then keeps its new cover and title, and the
                // catch below clears what the recycled holder showed and did on a tap.
                String handle = json.getJSONObject("accountIcon").getString("handle");

                JSONObject performUsr = json.getJSONArray("recentTracks")
                        .getJSONObject(0)
                        .getJSONObject("accountIcon");

                final String accHandle = performUsr.getString("handle");
                final String accPicUrl = performUsr.getString("picUrl");
                final int accAccountId = performUsr.getInt("accountId");

                // The partner avatar uses the same 72x72 size, placeholder and disk caching as the
                // cover.
                Glide.with(context)
                        .load(accPicUrl)
                        .override(72, 72)
                        .placeholder(defaultIcon)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.thumbDuet);

                holder.thumbDuet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When showInterstitial() returns true the tap starts nothing; a false
                        // result opens PerformUser for the partner's account id.
                        if (!globalAds.showInterstitial()) {
                            Intent intent = new Intent(context, PerformUser.class);
                            intent.putExtra("accountId", accAccountId);
                            context.startActivity(intent);

                            activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                        }
                    }
                });

                // Owner first, partner second: handles singerA and singerB show as "singerA +
                // singerB".
                holder.users.setText(handle + " + " + accHandle);

                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When showInterstitial() returns true the tap starts nothing; a false
                        // result opens PerformViewData for this row's key.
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
            // Any missing field ends the bind here. The partner and the taps that a recycled holder
            // kept are cleared, so the row opens no other performance.
            e.printStackTrace();
            Glide.clear(holder.thumbDuet);
            holder.thumbDuet.setImageDrawable(defaultIcon);
            holder.thumbDuet.setOnClickListener(null);
            holder.users.setText("");
            holder.cardView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return jsonData.length();
    }

    /**
     * Appends only for a non-null, non-empty id not seen before; other calls change nothing. An ad
     * marker keyed "ads" follows whenever the row count, ads included, is a multiple of 8: the 8th
     * performance puts an ad at index 8, and seven more reach length 16 for the next ad at 16.
     * Each notifyItemInserted gets the index the row took, the length read before put.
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
