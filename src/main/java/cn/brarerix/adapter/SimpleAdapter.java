package cn.brarerix.adapter;

import java.util.List;

import cn.seldevex.smart.k12cloud.commonmodule.adapter.CommonViewHolder;

/**
 * One layout for every row of a list. Subclasses fill a row in bindView or convert.
 */
public class SimpleAdapter<T> extends TypedAdapter {
    private final List<T> list;
    private final int layoutId;

    public SimpleAdapter(List<T> list, int layoutId) {
        this.list = list;
        this.layoutId = layoutId;
    }

    @Override
    public int getDataCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    protected int getLayoutId(int position) {
        return layoutId;
    }

    @Override
    protected void bindView(CommonViewHolder holder, int position) {
        convert(holder, position);
    }

    protected void convert(CommonViewHolder holder, int position) {
    }
}
