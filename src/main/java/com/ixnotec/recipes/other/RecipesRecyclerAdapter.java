package com.ixnotec.recipes.other;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnotec.recipes.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * Rows of the recipe list: main image (once it is in the cache folder), state icon, name, time and
 * the date of a new recipe.
 */
public class RecipesRecyclerAdapter extends RecyclerView.Adapter<RecipesRecyclerAdapter.ViewHolder> {

    private List<RecipesInfo> recipesInfoList;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImageItemRecipes, ivStateItemRecipes;
        TextView tvNameItemRecipes, tvTimeItemRecipes, tvDateItemRecipes;

        public ViewHolder(View v) {
            super(v);
            ivImageItemRecipes = (ImageView) v.findViewById(R.id.iivImageItemRecipes);
            ivStateItemRecipes = (ImageView) v.findViewById(R.id.iivStateItemRecipes);
            tvNameItemRecipes = (TextView) v.findViewById(R.id.itvNameItemRecipes);
            tvTimeItemRecipes = (TextView) v.findViewById(R.id.itvTimeItemRecipes);
            tvDateItemRecipes = (TextView) v.findViewById(R.id.itvDateItemRecipes);
        }
    }

    public RecipesRecyclerAdapter(List<RecipesInfo> recipesInfoList) {
        this.recipesInfoList = recipesInfoList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recipes, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RecipesInfo recipesInfo = recipesInfoList.get(position);
        holder.tvNameItemRecipes.setText(recipesInfo.getNameRecipes());
        holder.tvTimeItemRecipes.setText(recipesInfo.getTimeInfo());
        holder.tvDateItemRecipes.setText(recipesInfo.getDateInfoFull());
        holder.ivStateItemRecipes.setImageResource(recipesInfo.getState());

        String path = recipesInfo.getFolder() + "/" + recipesInfo.getFile();
        if (recipesInfo.getFolder().length() > 0 && new File(path).exists()) {
            // Shown only once the image task has stored it; the task refreshes the rows as it goes.
            if (!path.equals(holder.ivImageItemRecipes.getTag())) {
                holder.ivImageItemRecipes.setTag(path);
                ImageLoader.getInstance().displayImage("file://" + path, holder.ivImageItemRecipes);
            }
            holder.ivImageItemRecipes.setVisibility(View.VISIBLE);
        } else {
            holder.ivImageItemRecipes.setTag(null);
            holder.ivImageItemRecipes.setImageDrawable(null);
            holder.ivImageItemRecipes.setVisibility(recipesInfo.getRecId().length() > 0 ? View.INVISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return recipesInfoList.size();
    }
}
