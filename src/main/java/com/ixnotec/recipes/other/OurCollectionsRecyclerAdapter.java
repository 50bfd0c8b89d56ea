/*
 * Feeds a RecyclerView from a list of OurCollectionsInfo whose type decides each row:
 * getItemViewType returns it, onCreateViewHolder inflates the header layout for 1 and the app
 * layout otherwise, and onBindViewHolder fills either the header text or the two images. The list
 * is kept by reference, so whoever changes it has to call the adapter's notify methods.
 */
package com.ixnotec.recipes.other;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnotec.recipes.R;

import java.util.List;

/**
 * Rows of the collection list: a header per install state, then the apps with their image and
 * the image of what a tap does (install, open, update).
 */
public class OurCollectionsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<OurCollectionsInfo> ourCollectionsInfoList;

    static class HeaderHolder extends RecyclerView.ViewHolder {
        TextView tvHeaderOurCollections;

        HeaderHolder(View v) {
            super(v);
            tvHeaderOurCollections = (TextView) v.findViewById(R.id.itvHeaderOurCollections);
        }
    }

    static class AppHolder extends RecyclerView.ViewHolder {
        ImageView ivIconOurCollections, ivStateOurCollections;

        AppHolder(View v) {
            super(v);
            ivIconOurCollections = (ImageView) v.findViewById(R.id.iivIconOurCollections);
            ivStateOurCollections = (ImageView) v.findViewById(R.id.iivStateOurCollections);
        }
    }

    public OurCollectionsRecyclerAdapter(List<OurCollectionsInfo> ourCollectionsInfoList) {
        this.ourCollectionsInfoList = ourCollectionsInfoList;
    }

    @Override
    public int getItemViewType(int position) {
        return ourCollectionsInfoList.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Only type 1 gets a header; any other value, not only 0, gets the app layout.
        if (viewType == 1) {
            return new HeaderHolder(inflater.inflate(R.layout.item_our_collections_header, parent, false));
        }
        return new AppHolder(inflater.inflate(R.layout.item_our_collections, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OurCollectionsInfo ourCollectionsInfo = ourCollectionsInfoList.get(position);
        // The holder's class follows the view type, because onCreateViewHolder chose it from the
        // same getType value.
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).tvHeaderOurCollections.setText(ourCollectionsInfo.getStateText());
        } else {
            ((AppHolder) holder).ivIconOurCollections.setImageResource(ourCollectionsInfo.getIcon());
            ((AppHolder) holder).ivStateOurCollections.setImageResource(ourCollectionsInfo.getCState());
        }
    }

    @Override
    public int getItemCount() {
        return ourCollectionsInfoList.size();
    }
}
