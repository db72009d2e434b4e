/*
 * Binds each entry of a RushAnswerActivity's answers list to a row of black, non-clickable text.
 * The activity field must be set before the list is shown, since every count and bind reads
 * through it.
 */
package cn.brarerix.activity;

import android.graphics.Color;
import android.widget.TextView;

import cn.brarerix.R;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.BaseAdapter;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.BaseViewHolder;

class RushAnswerAdapter extends BaseAdapter {
    RushAnswerActivity activity;
    @Override
    public int getItemCount() {
        return activity.answers.size();
    }
    @Override
    public boolean isItemClickable() {
        return false;
    }

    @Override
    public void bindItem(BaseViewHolder holder, int position) {
        TextView name = (TextView) holder.findView(R.id.tv_name);
        name.setTextColor(Color.BLACK);
        name.setText(activity.answers.get(position));
    }

    @Override
    public int resolveItemType(int position) {
        return R.layout.tools_fragment_rush_enter_item;
    }
}
