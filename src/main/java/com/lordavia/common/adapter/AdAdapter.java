/*
 * Backs a RecyclerView whose one list mixes data items with ad Views. Ads wait in pendingAds and
 * are spliced in, at most batchSize at a time, when the last row is bound, provided ads are
 * enabled and adCount exceeds batchSize. Binding fills only ad rows; callers reach data rows,
 * clicks and filtering through getItemAt, dispatchItemClick and matchesFilter.
 */
package com.lordavia.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lordavia.common.AppState;
import com.lordavia.common.LogUtils;
import com.lordavia.common.MyApp;
import com.lordavia.shortvideoeditor.cn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The list holds both data items of type T and ad Views. getItemViewType returns TYPE_AD for the
 * ad Views and TYPE_NORMAL for the data items, so only ad positions are cast to View.
 */
public class AdAdapter<T> extends RecyclerView.Adapter{
    private Context context;
    public final LayoutInflater inflater;
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_AD = 1;

    public interface ItemClickListener<T> {
        void accept(T  item);
    }

    public interface ItemFilter<T> {
        boolean test(T item);
    }

    protected int batchSize = 4;//一批插入广告数量
    private List<Object> items = new ArrayList<>();

    private List<Object> pendingAds = new ArrayList<>();//广告占位

    private int adCount = 0;
    private ItemClickListener itemClickListener;
    private ItemFilter itemFilter;

    public AdAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Without an explicit flag, ad insertion follows MyApp.shouldShowAds at construction time.
        showAds = MyApp.shouldShowAds();

    }

    public AdAdapter(Context context,boolean showAds){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.showAds = showAds;
    }

    public Context getContext(){
        return context;
    }

    /**
     * Replaces every entry, including ad Views already inserted; null just clears the list.
     */
    public void setItems(List<T> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void removeItem(int position){
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * 创建视图表示
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets an ad holder inflated from getAdLayoutId, which subclasses can
        // override.
        return new AdViewHolder(inflater.inflate(getAdLayoutId(), parent, false));
    }

    /**
     * 绑定数据
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == AdAdapter.TYPE_AD) {//广告
            AdAdapter.AdViewHolder adViewHolder = (AdAdapter.AdViewHolder)holder;
            // The cast holds because getItemViewType reported a View here; a View can have only
            // one parent, so a previous LinearLayout parent is emptied before addView, which would
            // otherwise throw.
            View adView = (View) items.get(position);
            //清空布局
            if(adView.getParent() != null && adView.getParent() instanceof LinearLayout){
                ((LinearLayout)adView.getParent()).removeAllViews();
            }
            adViewHolder.rootLayout.removeAllViews();
            adViewHolder.rootLayout.addView(adView);
        }
        // Binding the last row queues the next batch at the end, so with 10 rows, binding position
        // 9 appends from 10.
        if (showAds && adCount > batchSize && position == items.size() - 1) {
            addAdsAt(position + 1);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public T getItemAt(int pos) {
        Object item = items.get(pos);
        if (item instanceof View) {
            return null;
        } else {
            // Ad rows return null.
            return (T) item;
        }
    }

    protected void dispatchItemClick(T item) {
        // Needs setItemClickListener first, just as matchesFilter needs setFilter.
        itemClickListener.accept(item);
    }

    protected boolean matchesFilter(T item) {
        return itemFilter.test(item);
    }

    public void setItemClickListener(ItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public ItemFilter getFilter() {
        return itemFilter;
    }

    public void setFilter(ItemFilter itemFilter) {
        this.itemFilter = itemFilter;
    }

    private boolean showAds = true;
    //广告布局ID
    protected int getAdLayoutId() {
        return R.layout.express_ad_view_item;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof View ? TYPE_AD : TYPE_NORMAL;
    }

    /**
     * 插入广告
     * @param pos
     * @param adView
     * @return 返回广告是否成功
     */
    private boolean insertAdAt(int pos, View adView) {
        // The broadcast goes out before the position check, so it is sent even when nothing is
        // inserted.
        Intent intent = new Intent();
        intent.setAction(AppState.INSERT_AD_ACTION);
        intent.putExtra("Insertadsuccess", true);
        AppState.send(intent);
        // On a non-empty list position 0 becomes 1, keeping the first item on top; a pos at or
        // past the end returns false, for example pos 5 with 5 items.
        if (pos == 0) {
            if (items.size() > 0) {
                items.add(1, adView);
                pos = 1;
            } else {
                items.add(adView);
            }
            notifyItemInserted(pos);
            return true;
        } else if (items.size() > pos) {
            items.add(pos, adView);
            notifyItemInserted(pos);
            return true;
        }
        return false;
    }

    /**
     * 插入广告入口
     *
     * @param pos
     */
    private void addAdsAt(final int pos) {
        insertAdBatch(pos, null);
    }

    /**
     * 批量插入广告
     * @param pos
     * @param adView
     */
    private void insertAdBatch(final int pos, View adView) {
        if (adCount > 0) {
            if (pendingAds.size() == 0) {
                return;
            }
        }
        // Views are appended at the end whatever pos is; a nonzero pos is announced as a range
        // starting at pos, and pos 0 as a full refresh.
        boolean bothView = pos != 0;//是否同时插入
        int counter = 0;//计数
        if (pos <= 0) {
            //插入自定义广告
            LogUtils.debug("getAdView adView:" + adView);
            if (adView != null) {
                items.add(adView);
                counter++;
            }
        }
        //插入用户准备好的广告
        if (pendingAds.size() > batchSize) {
            // Takes from the front of the queue: with 6 pending and batchSize 4, four are appended
            // and two wait.
            for (int i = 0; i < batchSize; i++) {
                items.add(pendingAds.remove(0));
                counter++;
            }
        } else {
            counter += pendingAds.size();
            items.addAll(pendingAds);
            pendingAds.clear();
        }
        final int insertedCount = counter;
        Handler handler = new Handler();
        Runnable updateTask = new Runnable() {
            @Override
            public void run() {
                if (bothView) {
                    notifyItemRangeInserted(pos, insertedCount);
                } else {
                    notifyDataSetChanged();
                }
            }
        };
        // Posted 3 ms later on the current thread's looper, because this runs from
        // onBindViewHolder and RecyclerView rejects change notifications while computing a layout.
        handler.postDelayed(updateTask, 3);

    }

    /**
     * 广告布局器
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;

        AdViewHolder(View view) {
            super(view);
            rootLayout = view.findViewById(R.id.root);
        }
    }

}
