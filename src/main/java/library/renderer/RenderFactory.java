/*
 * Keeps a map from view type to creator. The adapter asks create for a holder, which inflates the
 * creator's layout and hands the inflated view to that creator. Register and remove edit the map,
 * so every type an item reports must be registered before its row is created.
 */
package library.renderer;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public class RenderFactory implements IRenderFactory<RenderFactory> {
    private HashMap<Integer, BaseCreator> maps = new HashMap<>();

    @Override
    @Nullable
    public RenderViewHolder<BaseItemRenderer> create(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // Unregistered types fail here, before a null creator is reached.
        if( !maps.containsKey(viewType) ) {
            throw new IllegalArgumentException( "Type " + viewType + " must be registered");
        }
        BaseCreator baseCreator = maps.get(viewType);
        View view = inflater.inflate(baseCreator.getLayoutId(), parent, false);
        if( view == null ) {
            throw new NullPointerException("layout id cannot be inflated");
        }
        return baseCreator.createInternal(view);
    }

    @Override
    public RenderFactory register(int type, BaseCreator creator) {
        maps.put(type, creator);
        return this;
    }

    @Override
    public void remove(int type) {
        maps.remove(type);
    }

    @Override
    public void clear() {
        maps.clear();
    }
}
