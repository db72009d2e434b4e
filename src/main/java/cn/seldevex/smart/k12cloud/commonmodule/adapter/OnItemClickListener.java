package cn.seldevex.smart.k12cloud.commonmodule.adapter;

public interface OnItemClickListener {
    void onItemClick(int position);
}
