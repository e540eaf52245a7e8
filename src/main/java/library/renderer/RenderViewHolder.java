/*
 * Abstract holder that hands drawing to a render module, which the subclass creates in the
 * constructor. It forwards clicks and long clicks to a listener together with the adapter
 * position. Subclasses turn off click handling by overriding isClickable.
 */
package library.renderer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;

public abstract class RenderViewHolder<T extends BaseItemRenderer> extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private View mView;
    private RenderClickListener mListener;
    protected IRenderer mRenderModule;

    public RenderViewHolder(View itemView) {
        super(itemView);
        mView = itemView;

        // createRenderModule runs from this constructor before subclass field initializers have
        // run, so an override must not rely on those fields.
        mRenderModule = createRenderModule();
        if (mRenderModule == null) {
            throw new NullPointerException("Render Module cannot be null");
        }

        if (isClickable()) {
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }
    }

    public Context getContext() {
        return mView.getContext();
    }

    public View getView() {
        return mView;
    }

    public void render(T renderer, HashMap<String, Object> opt) {
        mRenderModule.render(this, renderer, opt);
    }

    abstract public IRenderer createRenderModule();

    public void setListener(RenderClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) mListener.onItemClick(v, getAdapterPosition());
    }

    @Override
    public boolean onLongClick(View v) {
        // A long click counts as consumed whenever a listener exists, whatever boolean the
        // listener returns.
        if (mListener != null) {
            mListener.onItemLongClick(v, getAdapterPosition());
            return true;
        } else { return false; }
    }

    public boolean isClickable() { return true; }

    public interface RenderClickListener {
        void onItemClick(View v, int position);
        boolean onItemLongClick(View v, int position);
    }
}
