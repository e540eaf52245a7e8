/*
 * Shows a list of promoted apps, read from AppManager, as a vertical LinearLayout. initView
 * resolves styling in two steps: each value first comes from a light or dark theme chosen by
 * hav_theme, then an explicit XML attribute replaces it. The view then builds its content in one
 * of two ways: an AbsListView (GridView or ListView) fed through MyAdapter by load(), or, when
 * hav_scrollable is set, plain child views added directly by loadNonScrollable(). Both paths fetch
 * the list through getListObservable on an IO thread and build views on the main thread. Clicks
 * are reported through the optional Callbacks.
 */
package com.obbemex.houseads2.ui.ads;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obbemex.houseads2.R;
import com.obbemex.houseads2.library.houseads.AppManager;
import com.obbemex.houseads2.model.ads.App;
import com.obbemex.houseads2.utils.Utils;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Styling fields are filled once in initView and read later by getAppItemView and MyAdapter, so
 * changing them after construction only affects views built afterwards.
 */
public class HandyAdsView extends LinearLayout {
    /**
     * Only THEME_LIGHT is compared against in initView; every other value gives the dark theme.
     */
    public static int THEME_LIGHT = 0;
    public static int THEME_DARK = 1;

    private int mTheme;
    /**
     * Holds a drawable resource id applied to each item's container view.
     */
    private int mItemBackground;
    private Callbacks mCallbacks;
    private LayoutInflater mInflater;
    private AbsListView mList;
    /**
     * Holds a resource id, not a color, because it is passed to setBackgroundResource.
     */
    private int mListBackground;
    private int mSelectorBackground;
    /**
     * A value of -1 means no divider is set, so the ListView keeps its default divider.
     */
    private int mListDividerColor;
    private int mTitleColor;
    private int mDescColor;
    private Typeface mDefaultTitleTypeFace;
    private Typeface mDefaultDescTypeFace;
    /**
     * Sizes are in pixels and are applied with COMPLEX_UNIT_PX, so they are not scaled a second
     * time.
     */
    private int mTitleSize;
    private int mDescSize;
    private boolean isUseGrid;
    private boolean isScrollable;
    /**
     * Used both as the GridView column count and as the row width in loadNonScrollable.
     */
    private int mGridColumn;
    private int mGridHSpacing;
    private int mGridVSpacing;

    /**
     * Every constructor goes through initView, so the view loads its data as soon as it is
     * created.
     */
    public HandyAdsView(Context context) {
        super(context);
        initView(context, null);
    }

    public HandyAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public HandyAdsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HandyAdsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * Reads attributes, builds the child views, and starts the asynchronous load. Calling it again
     * on the same instance adds a second set of children.
     */
    public void initView(Context context, AttributeSet attrs) {

        //TYPEFACE
        mDefaultTitleTypeFace = Utils.TypefaceHelper.get(context, "Roboto-Light");
        mDefaultDescTypeFace = Utils.TypefaceHelper.get(context, "Roboto-Light");
        // Default style attribute and default style resource are both 0, so only the XML attrs and
        // the theme's values for the HandyAdsView styleable are consulted here.
        TypedArray attr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HandyAdsView, 0, 0);
        Context themedContext = null;
        try {

            //THEME
            mTheme = attr.getInt(R.styleable.HandyAdsView_hav_theme, THEME_LIGHT);
            // Only THEME_LIGHT selects theme_light; any other hav_theme value selects theme_dark.
            // themedContext supplies the themed defaults below.
            themedContext = new ContextThemeWrapper(context, mTheme == THEME_LIGHT ? R.style.theme_light : R.style.theme_dark);

            //TITLE COLOR
            mTitleColor = Utils.AttributesHelper.resolveColor(themedContext, R.attr.hav_titleColor, getResources().getColor(android.R.color.black));
            // Each styled value follows the same two-step order: the themed default is resolved
            // first, then passed as the fallback to attr.getX. For example, with hav_theme dark
            // and no hav_titleColor in XML, the color comes from theme_dark's hav_titleColor, or
            // black if the theme lacks it.
            mTitleColor = attr.getColor(R.styleable.HandyAdsView_hav_titleColor, mTitleColor);

            //LIST DIVIDER
            mListDividerColor = Utils.AttributesHelper.resolveColor(themedContext, R.attr.hav_listDivider, -1);
            mListDividerColor = attr.getColor(R.styleable.HandyAdsView_hav_listDivider, mListDividerColor);

            //TITLE FONT
            String titleTypeFace = attr.getString(R.styleable.HandyAdsView_hav_titleFontType);
            // A null string means the attribute is absent, so the Roboto-Light typeface loaded
            // above is kept.
            if (titleTypeFace != null) {
                mDefaultTitleTypeFace = Utils.TypefaceHelper.get(themedContext, titleTypeFace);
            }

            //DESC FONT
            String descTypeFace = attr.getString(R.styleable.HandyAdsView_hav_descFontType);
            if (descTypeFace != null) {
                mDefaultDescTypeFace = Utils.TypefaceHelper.get(themedContext, descTypeFace);
            }

            //LIST BACKGROUND COLOR
            mListBackground = Utils.AttributesHelper.resolveResId(themedContext, R.attr.hav_listBackground,
                    getResources().getColor(android.R.color.transparent));
            mListBackground = attr.getResourceId(R.styleable.HandyAdsView_hav_listBackground, mListBackground);

            // ITEM BACKGROUND
            mItemBackground = Utils.AttributesHelper.resolveResId(themedContext, R.attr.hav_itemBackground,
                    R.drawable.app_item_bg);
            mItemBackground = attr.getResourceId(R.styleable.HandyAdsView_hav_itemBackground, mItemBackground);

            // SELECTOR BACKGROUND
            mSelectorBackground = Utils.AttributesHelper.resolveResId(themedContext, R.attr.hav_selector, -1);
            mSelectorBackground = attr.getResourceId(R.styleable.HandyAdsView_hav_selector, mSelectorBackground);

            //ITEM TITLE COLOR
            mTitleColor = Utils.AttributesHelper.resolveColor(themedContext, R.attr.hav_titleColor, getResources().getColor(android.R.color.black));
            mTitleColor = attr.getColor(R.styleable.HandyAdsView_hav_titleColor, mTitleColor);

            //ITEM DESC COLOR
            mDescColor = Utils.AttributesHelper.resolveColor(themedContext, R.attr.hav_descColor, getResources().getColor(android.R.color.black));
            mDescColor = attr.getColor(R.styleable.HandyAdsView_hav_descColor, mDescColor);

            //ITEM TITLE SIZE
            mTitleSize = Utils.AttributesHelper.resolveDimension(themedContext, R.attr.hav_titleSize,
                    Utils.SizeConversionHelper.spToPx(themedContext, 16));
            // The sp defaults go through spToPx using themedContext, so 16sp becomes a pixel value
            // that depends on the device's font scale.
            mTitleSize = attr.getDimensionPixelSize(R.styleable.HandyAdsView_hav_titleSize, mTitleSize);

            //ITEM DESC SIZE
            mDescSize = Utils.AttributesHelper.resolveDimension(themedContext, R.attr.hav_descSize,
                    Utils.SizeConversionHelper.spToPx(themedContext, 12));
            mDescSize = attr.getDimensionPixelSize(R.styleable.HandyAdsView_hav_descSize, mDescSize);

            //USE GRID
            isUseGrid = attr.getBoolean(R.styleable.HandyAdsView_hav_useGrid, false);
            isScrollable = attr.getBoolean(R.styleable.HandyAdsView_hav_scrollable, false);
            mGridColumn = attr.getInteger(R.styleable.HandyAdsView_hav_gridColumns, 2);
            // -1 means the GridView keeps its own default spacing; only explicit values are
            // applied.
            mGridHSpacing = attr.getDimensionPixelSize(R.styleable.HandyAdsView_hav_gridHSpacing, -1);
            mGridVSpacing = attr.getDimensionPixelSize(R.styleable.HandyAdsView_hav_gridVSpacing, -1);

        } finally {
            // recycle is in finally so the TypedArray is released even if a lookup throws.
            attr.recycle();
        }

        // Items are inflated from this view's own context, not themedContext, so styling reaches
        // them through the fields set above.
        mInflater = LayoutInflater.from(getContext());

        setOrientation(LinearLayout.VERTICAL);

        // mListBackground holds a resource id, not a color value.
        setBackgroundResource(mListBackground);

        // With hav_scrollable set, no AbsListView is created: items become direct children of this
        // LinearLayout, and load() and the item-click listener below are not used.
        if (isScrollable) {
            loadNonScrollable();
        } else {
            if (isUseGrid) { // GRID
                // mList is created with themedContext, so the list widget picks up theme_light or
                // theme_dark styling, while its items are styled from the fields.
                mList = new GridView(themedContext);
                // STRETCH_COLUMN_WIDTH makes the columns share the grid's width instead of keeping
                // a fixed column width.
                mList.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                ((GridView) mList).setNumColumns(mGridColumn);
                ((GridView) mList).setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                if (mGridHSpacing != -1) {
                    ((GridView) mList).setHorizontalSpacing(mGridHSpacing);
                }
                if (mGridVSpacing != -1) {
                    ((GridView) mList).setVerticalSpacing(mGridVSpacing);
                }
                if (mSelectorBackground != -1) {
                    mList.setSelector(mSelectorBackground);
                }
            } else { //LIST
                mList = new ListView(themedContext);
                mList.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                if (mListDividerColor != -1) {
                    ((ListView) mList).setDivider(new ColorDrawable(mListDividerColor));
                    ((ListView) mList).setDividerHeight(1);
                }
                if (mSelectorBackground != -1) {
                    mList.setSelector(mSelectorBackground);
                }

            }
            addView(mList);

            // parent.getItemAtPosition returns MyAdapter.getItem, which is why the cast to App
            // holds. mCallbacks is read at click time, so setCallbacks may be called after
            // construction.
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    App app = (App) parent.getItemAtPosition(position);
                    if (mCallbacks != null) {
                        mCallbacks.onAdsClick(app);
                    }
                }
            });


            // load() returns at once, and the adapter is attached later on the main thread once
            // the list arrives.
            load();
        }


    }

    /**
     * Builds one fully styled, bound item view for the direct-children path. Inflating with a null
     * root means the layout's own root layout params are dropped, so callers supply params or rely
     * on addView's defaults.
     */
    public View getAppItemView(final App app) {
        View convertView = mInflater.inflate(isUseGrid ? R.layout.app_item_grid : R.layout.app_item, null, false);
        ImageView image = (ImageView) convertView.findViewById(R.id.logo);
        TextView text = (TextView) convertView.findViewById(R.id.appName);
        TextView desc = (TextView) convertView.findViewById(R.id.appDesc);
        text.setTextColor(mTitleColor);
        desc.setTextColor(mDescColor);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleSize);
        desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDescSize);
        text.setTypeface(mDefaultTitleTypeFace);
        desc.setTypeface(mDefaultDescTypeFace);
        convertView.findViewById(R.id.container).setBackgroundResource(mItemBackground);
        image.setImageResource(app.getLogo());
        text.setText(app.getName());
        desc.setText(app.getDescription());
        return convertView;
    }

    /**
     * Despite its name, this is the path taken when hav_scrollable is true. It appends item views
     * as children of this view, so calling it again adds a duplicate set.
     */
    public void loadNonScrollable() {
        if (isUseGrid) {
            // Grid mode lays the apps out as horizontal LinearLayout rows of up to mGridColumn
            // items, since there is no GridView in this path.
            getListObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber<List<App>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(List<App> apps) {
                            // The first row is added before the loop, so an empty app list still
                            // leaves one empty row.
                            LinearLayout row = new LinearLayout(getContext());
                            row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                            row.setOrientation(LinearLayout.HORIZONTAL);
                            addView(row);
                            int lastRowCount = 0;

                            for (int i = 0; i < apps.size(); i += 1) {
                                final App app = apps.get(i);
                                View singleView = getAppItemView(app);
                                // Each item gets weight 1 in a horizontal row, so the items in a
                                // row share its width equally. A short last row's items therefore
                                // spread to fill the full width.
                                LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
                                singleView.setLayoutParams(param);
                                row.addView(singleView);
                                singleView.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (mCallbacks != null) {
                                            mCallbacks.onAdsClick(app);
                                        }
                                    }
                                });
                                lastRowCount += 1;
                                // When a row fills, a new row is started, but it is only added if
                                // more apps follow. Example with 5 apps and 2 columns: rows fill
                                // at i=1 and i=3, and both new rows are added; the app at i=4 sits
                                // alone in the third row. With 4 apps, the row started at i=3 is
                                // never added.
                                if (lastRowCount >= mGridColumn) {
                                    lastRowCount = 0;
                                    row = new LinearLayout(getContext());
                                    row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                                    row.setOrientation(LinearLayout.HORIZONTAL);
                                    if (i != apps.size() - 1) {
                                        addView(row);
                                    }
                                }
                            }
                        }
                    });
        } else {
            // The list mode flattens the single emitted list into one emission per App, so each
            // app is added as its own child in list order.
            getListObservable()
                    .flatMap(new Func1<List<App>, Observable<App>>() {
                        @Override
                        public Observable<App> call(List<App> apps) {
                            return Observable.from(apps);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber<App>() {
                        @Override
                        public void onCompleted() {

                        }

                        // Only this branch logs errors. Failures in the grid branch and in load()
                        // are dropped silently after getListObservable has already printed them.
                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(final App app) {
                            View view = getAppItemView(app);
                            // Each direct child needs its own click listener, because there is no
                            // AdapterView to dispatch item clicks.
                            view.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mCallbacks != null) {
                                        mCallbacks.onAdsClick(app);
                                    }
                                }
                            });
                            addView(view);
                        }
                    });
        }
    }

    /**
     * Emits exactly one list, then completes. It does no work until subscribed, and since callers
     * use subscribeOn(Schedulers.io()), the AppManager calls run off the main thread.
     */
    private Observable<List<App>> getListObservable() {
        return Observable.create(new Observable.OnSubscribe<List<App>>() {
            @Override
            public void call(Subscriber<? super List<App>> subscriber) {
                try {
                    // getInstance is called first with this view's context. Its return value is
                    // ignored, and the list is then read through the static getAppList.
                    AppManager.getInstance(getContext());
                    subscriber.onNext(AppManager.getAppList());
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception ends the stream with onError instead of crashing the IO
                    // thread. The stack trace is printed here as well.
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Fetches the app list and attaches a new MyAdapter to mList. Calling it again replaces the
     * adapter and does not add views.
     */
    public void load() {

        getListObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<List<App>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<App> apps) {
                        // The instanceof checks cover the hav_scrollable path, where mList is null
                        // and neither branch runs.
                        if (mList instanceof GridView) {
                            ((GridView) mList).setAdapter(new MyAdapter(getContext(), apps));
                        } else if (mList instanceof ListView) {
                            ((ListView) mList).setAdapter(new MyAdapter(getContext(), apps));
                        }
                    }
                });
    }

    public void setCallbacks(Callbacks callbacks) {
        this.mCallbacks = callbacks;
    }

    /**
     * Implemented by the host to receive the App behind a tapped item; it is optional and may stay
     * null.
     */
    public interface Callbacks {
        void onAdsClick(App app);
    }

    /**
     * Caches the three child views of an item so recycled rows skip findViewById. MyAdapter stores
     * it in the view's tag.
     */
    public static class ViewHolder {
        ImageView image;
        TextView text;
        TextView desc;

        public ViewHolder(View convertView) {
            image = (ImageView) convertView.findViewById(R.id.logo);
            text = (TextView) convertView.findViewById(R.id.appName);
            desc = (TextView) convertView.findViewById(R.id.appDesc);
        }
    }

    /**
     * An inner class, not static, because getView reads the outer view's styling fields and
     * isUseGrid.
     */
    public class MyAdapter extends BaseAdapter {

        private final Resources res;
        private List<App> appList;
        /**
         * This inflater is built from the context passed in by load(), separate from the outer
         * mInflater.
         */
        private LayoutInflater mInflater;

        public MyAdapter(Context context, List<App> appList) {
            this.appList = appList;

            this.mInflater = LayoutInflater.from(context);
            this.res = context.getResources();
        }

        @Override
        public int getCount() {
            return appList.size();
        }

        @Override
        public App getItem(int i) {
            return appList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // All items report id 0. Item clicks locate their App through the position instead.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            ViewHolder holder = null;

            // Styling is applied only when a view is first inflated. A recycled convertView
            // already carries the same styling from its first use, so only the data below is
            // rebound.
            if (convertView == null) {
                // Inflating against viewGroup with attachToRoot false keeps the layout's params
                // valid for the AbsListView without adding the view twice.
                convertView = mInflater.inflate(isUseGrid ? R.layout.app_item_grid : R.layout.app_item,
                        viewGroup, false);

                holder = new ViewHolder(convertView);

                holder.text.setTextColor(mTitleColor);
                holder.desc.setTextColor(mDescColor);
                holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleSize);
                holder.desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDescSize);
                holder.text.setTypeface(mDefaultTitleTypeFace);
                holder.desc.setTypeface(mDefaultDescTypeFace);
                convertView.findViewById(R.id.container).setBackgroundResource(mItemBackground);

                convertView.setTag(holder);
            } else {
                // Every convertView comes from this adapter with a ViewHolder tag, so the cast
                // holds.
                holder = (ViewHolder) convertView.getTag();
            }

            App app = getItem(i);

            // Logo, name, and description are set on every call, since a recycled view still shows
            // the previous app's data.
            holder.image.setImageResource(app.getLogo());
            holder.text.setText(app.getName());
            holder.desc.setText(app.getDescription());

            return convertView;
        }
    }
}
