/*
 * Shows each CityModel's city name in a row and marks the row selected when both its city and its
 * province equal the values last given to the two setters.
 */
package com.talritix.zhaowoyou.youapplication.adapter;

import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talritix.zhaowoyou.youapplication.R;
import com.talritix.zhaowoyou.youapplication.model.response.CityModel;

import java.util.List;

public class CityAdapter extends BaseQuickAdapter<CityModel, BaseViewHolder> {
    private String currCity;
    private String currProvince;

    public CityAdapter(@Nullable List<CityModel> list) {
        super(R.layout.item_city, list);
    }

    /**
     * Only stores the value; rows already drawn keep their selected state until they are bound
     * again.
     */
    public void setCurrCity(String currCity) {
        this.currCity = currCity;
    }

    public void setCurrProvince(String currProvince) {
        this.currProvince = currProvince;
    }

    @Override
    protected void convert(BaseViewHolder holder, CityModel model) {
        TextView view = holder.getView(R.id.tv_package_type);
        holder.setText(R.id.tv_package_type, model.getCityName());
        // Both names must match, so a city name shared by two provinces selects only one row. The
        // model's names must be non-null, while null current values simply select nothing. The
        // else branch is needed because recycled views keep their old selected state.
        if (model.getCityName().equals(this.currCity) && model.getProvince().equals(this.currProvince)) {
            view.setSelected(true);
        } else {
            view.setSelected(false);
        }

    }
}
