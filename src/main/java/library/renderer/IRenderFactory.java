/*
 * Contract for building view holders by integer view type; register returns the factory itself so
 * registrations can be chained.
 */
package library.renderer;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

// simple factory pattern
public interface IRenderFactory<T extends IRenderFactory> {
    @Nullable
    RenderViewHolder<BaseItemRenderer> create(LayoutInflater inflater, ViewGroup parent, int viewType);
    T register(int type, BaseCreator creator);
    void remove(int type);
    void clear();
}
