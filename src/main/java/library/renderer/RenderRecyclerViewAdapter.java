/*
 * Binds a list of items to RecyclerView rows. Each item supplies its own view type and id, the
 * factory builds a holder for that type, and the holder renders the item together with a shared
 * map of extras. The click listener must be set before holders are created, because it is only
 * copied onto a holder in onCreateViewHolder.
 */
package library.renderer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;

public class RenderRecyclerViewAdapter extends RecyclerView.Adapter<RenderViewHolder<BaseItemRenderer>> {
    private LayoutInflater mInflater;
    private List<BaseItemRenderer> mItems;
    private IRenderFactory mFactory;
    private RenderViewHolder.RenderClickListener mListener;
    /**
     * Extras passed to every holder's render call; addExtra and clearExtras edit them but do not
     * trigger a rebind.
     */
    private HashMap<String, Object> maps;

    public RenderRecyclerViewAdapter(Context ctx, List<BaseItemRenderer> items, IRenderFactory factory) {
        this.mItems = items;
        this.mFactory = factory;
        this.mInflater = LayoutInflater.from(ctx);
        this.maps = new HashMap<>();
    }

    /**
     * setItems, clear and add change the data without a notify call, unlike changeData, so the
     * RecyclerView sees the change only after the caller notifies it.
     */
    public void setItems(List<BaseItemRenderer> items) {
        this.mItems = items;
    }

    public void setListener(RenderViewHolder.RenderClickListener listener) {
        this.mListener = listener;
    }

    public void addExtra(String key, Object ob) {
        maps.put(key, ob);
    }

    public void clearExtras() {
        maps.clear();
    }

    @Override
    public RenderViewHolder<BaseItemRenderer> onCreateViewHolder(ViewGroup parent, int viewType) {
        // The interface allows null, so a missing holder is turned into an error here instead of
        // being returned to RecyclerView.
        RenderViewHolder<BaseItemRenderer> holder = mFactory.create(mInflater, parent, viewType);
        if (holder == null) {
            throw new NullPointerException("Unable to create type: " + viewType);
        }
        holder.setListener(mListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RenderViewHolder<BaseItemRenderer> holder, int position) {
        holder.render(mItems.get(position), maps);
    }

    public void clear() {
        mItems.clear();
    }

    public void add(BaseItemRenderer item) {
        mItems.add(item);
    }

    public void changeData(List<BaseItemRenderer> data) {
        mItems = data;
        notifyDataSetChanged();
    }

    public List<BaseItemRenderer> getItems() {
        return mItems;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public BaseItemRenderer getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getItemViewType();
    }

    @Override
    public long getItemId(int position) {
        return mItems.get(position).getItemId();
    }
}
