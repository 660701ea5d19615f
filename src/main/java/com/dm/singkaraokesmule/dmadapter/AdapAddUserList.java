/*
 * Shows saved users, held as string maps in the list the caller passes, as cards that can be
 * opened or removed. The adapter keeps that list by reference, so deleteUsers shrinks the caller's
 * list as well as deleting the account from the UsersDataB store. Each bind fills in the handle,
 * the numeric id and a Glide avatar with a vector placeholder. It then wires the delete icon and
 * the card to the row's captured account id and position.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dm.singkaraokesmule.R;
import com.dm.singkaraokesmule.dmactivity.PerformUser;
import com.dm.singkaraokesmule.dmdb.UsersDataB;
import com.dm.singkaraokesmule.dmutils.GlobalAdsMobile;
import com.dm.singkaraokesmule.dmutils.ImageDataVector;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapAddUserList extends RecyclerView.Adapter<AdapAddUserList.ViewHolder> {

    private final Context context;
    private final ArrayList<HashMap<String, String>> list;
    private final UsersDataB usersDB;
    private final Activity activity;
    private final GlobalAdsMobile globalAds;

    private final Drawable defaultIcon;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final CardView cardView;
        private final ImageView thumb, delete;
        private final TextView title, idaccount;

        private ViewHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.cardView);

            thumb = itemView.findViewById(R.id.thumb);
            title = itemView.findViewById(R.id.title);
            idaccount = itemView.findViewById(R.id.idaccount);

            delete = itemView.findViewById(R.id.delete);
        }
    }

    public AdapAddUserList(Context context, ArrayList<HashMap<String, String>> list, UsersDataB usersDB, GlobalAdsMobile globalAds) {
        this.context = context;
        this.list = list;
        this.usersDB = usersDB;

        this.globalAds = globalAds;

        // The context must be an Activity or this cast throws ClassCastException; the activity is
        // used for the slide transition after opening a profile.
        activity = (Activity) context;

        ImageDataVector imageDataVector = new ImageDataVector();
        defaultIcon = imageDataVector.getDrawable(context, context.getResources(), R.drawable.dm_person_24dp);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_useraddedlist, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int i) {
        // The position comes from the holder rather than the i parameter and is captured by the
        // delete listener, so a tap removes the index the row had at its last bind.
        final int position = holder.getAdapterPosition();

        final HashMap<String, String> map = list.get(position);
        // accountId is stored as text; parseInt throws NumberFormatException when it is absent or
        // not a decimal integer, which ends the bind.
        final int accountId = Integer.parseInt(map.get("accountId"));
        final String picUrl = map.get("picUrl");
        final String handle = map.get("handle");

        holder.title.setText(handle);

        holder.idaccount.setText(accountId + "");

        Glide.with(context)
                .load(picUrl)
                .override(72, 72)
                .placeholder(defaultIcon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.thumb);

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteUsers(accountId, position);
            }
        });

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When showInterstitial() returns true the tap starts nothing; only a false result
                // opens PerformUser with the int account id.
                if (!globalAds.showInterstitial()) {
                    Intent intent = new Intent(context, PerformUser.class);
                    intent.putExtra("accountId", accountId);
                    context.startActivity(intent);

                    activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Deletes from the store, then from the list, then notifies. Example with three rows and
     * position 1: the list drops to two, notifyItemRemoved(1) marks the removal, and
     * notifyDataSetChanged rebinds every row so the remaining listeners capture their new
     * positions. At position 0, or when the list is now empty, only notifyDataSetChanged runs.
     */
    private void deleteUsers(int accountId, int position) {
        usersDB.delete(accountId);

        if (list.size() != 0) {
            list.remove(position);
        }

        if (getItemCount() != 0 && position != 0) {
            notifyItemRemoved(position);
        }

        notifyDataSetChanged();
    }
}
