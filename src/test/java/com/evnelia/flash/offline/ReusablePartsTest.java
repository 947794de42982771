/*
 * Exercises small reusable pieces of the app, each through its own class under Robolectric:
 * pooling, view binding, measuring against an aspect ratio, choosing grid columns, Glide setup,
 * detaching a list, menu tinting and parceling. Tests that depend on a window attach the view to a
 * fresh activity from activity(). They then idle the main looper so that layout and attach
 * callbacks have run before anything is asserted.
 */
package com.evnelia.flash.offline;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.databinding.ViewDataBinding;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reusable parts, each run through its own classes.
 */
@RunWith(RobolectricTestRunner.class)
public class ReusablePartsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void pooledStoreKeepsSwatchesAndComesBackEmpty() {
        SwatchArrayPool pool = new SwatchArrayPool();
        // acquire() returns the pool's general type, so the result is cast to the concrete store.
        SwatchSparseArray store = (SwatchSparseArray) pool.acquire();
        Palette palette = Palette.from(Collections.singletonList(new Palette.Swatch(Color.RED, 10)));
        store.setSwatch(3, palette);
        assertSame(palette, store.getSwatch(3));

        pool.release(store);
        // The next acquire must hand back the store that was just released, and release must have
        // cleared it. Slot 3 then reads null both through getSwatch and in the backing array.
        assertSame(store, pool.acquire());
        assertNull(store.getSwatch(3));
        assertNull(store.swatches[3]);
    }

    /**
     * A binding that only records its last setVariable call, so the test can see what the holder
     * passes in its constructor. Its other overrides do nothing.
     */
    private static final class RecordingBinding extends ViewDataBinding {
        int variableId;
        Object variable;

        RecordingBinding(View root) {
            // No binding component and no observed fields. The root given here must become the
            // holder's itemView.
            super(null, root, 0);
        }

        @Override
        public boolean setVariable(int variableId, Object variable) {
            this.variableId = variableId;
            this.variable = variable;
            return true;
        }

        @Override
        protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
            return false;
        }

        @Override
        protected void executeBindings() {
        }

        @Override
        public void invalidateAll() {
        }

        @Override
        public boolean hasPendingBindings() {
            return false;
        }
    }

    @Test
    public void holderHoldsRootPassesItselfAndKeepsRequest() {
        View root = new View(app);
        RecordingBinding binding = new RecordingBinding(root);
        BindingViewHolder holder = new BindingViewHolder(binding);
        assertSame(root, holder.itemView);
        // The holder must set itself on the binding under variable id 26, as part of construction.
        assertEquals(26, binding.variableId);
        assertSame(holder, binding.variable);

        // A dynamic proxy that answers every call with null gives a Request without starting any
        // load. Only the identity of the instance is checked.
        Request request = (Request) Proxy.newProxyInstance(Request.class.getClassLoader(), new Class<?>[] {Request.class}, (p, m, a) -> null);
        holder.setRequest(request);
        assertSame(request, holder.getRequest());
    }

    private AspectRatioImageView measured(String flags, int widthSpec, int heightSpec) {
        AspectRatioImageView view = new AspectRatioImageView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.aspectRatioFlags, flags).build());
        GradientDrawable drawable = new GradientDrawable();
        // The drawable reports a 100x50 intrinsic size, a 2:1 ratio that the measurement follows.
        drawable.setSize(100, 50);
        view.setImageDrawable(drawable);
        // Padding of 10 on each side adds 20 to each measured dimension.
        view.setPadding(10, 10, 10, 10);
        view.measure(widthSpec, heightSpec);
        return view;
    }

    private static void assertSize(int width, int height, View view) {
        assertEquals(width + "x" + height, view.getMeasuredWidth() + "x" + view.getMeasuredHeight());
    }

    @Test
    public void aspectRatioViewSizesFromEachFlag() {
        int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // fromWidth: an exact width of 220 leaves 200 for content, which gives a height of 200/2 =
        // 100, plus 20 padding = 120.
        assertSize(220, 120, measured("fromWidth", MeasureSpec.makeMeasureSpec(220, MeasureSpec.EXACTLY), free));
        // fromHeight: an exact height of 120 leaves 100 for content, which gives a width of 100*2
        // = 200, plus 20 padding = 220.
        assertSize(220, 120, measured("fromHeight", free, MeasureSpec.makeMeasureSpec(120, MeasureSpec.EXACTLY)));
        int atMost = MeasureSpec.makeMeasureSpec(320, MeasureSpec.AT_MOST);
        // With both flags under AT_MOST 320, content width 300 gives height 150. Adding padding
        // makes 320x170, which fits within the height limit.
        assertSize(320, 170, measured("fromWidth|fromHeight", atMost, atMost));
    }

    @Test
    public void aspectRatioViewIsCappedByItsRelativeAncestor() {
        FrameLayout ancestor = new FrameLayout(app);
        // The view's relativeToView attribute points at this id, and the cap comes from the
        // ancestor that carries it.
        ancestor.setId(R.id.share);
        // These 400x400 layout params are the size the width and height ratios scale. The ancestor
        // itself is never measured here.
        ancestor.setLayoutParams(new ViewGroup.LayoutParams(400, 400));
        AspectRatioImageView view = new AspectRatioImageView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.aspectRatioFlags, "fromWidth|fromHeight").addAttribute(R.attr.relativeToView, "@id/share")
                .addAttribute(R.attr.widthRatio, "0.5").addAttribute(R.attr.heightRatio, "0.75").build());
        GradientDrawable drawable = new GradientDrawable();
        drawable.setSize(100, 50);
        view.setImageDrawable(drawable);
        view.setPadding(10, 10, 10, 10);
        ancestor.addView(view);
        int atMost = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST);
        // Capped content 180 wide at 2:1 is 90 high, and padding brings the view to 200x110.
        view.measure(atMost, atMost);
        // width cap 400 * 0.5 - 20 = 180 binds before the height cap 400 * 0.75 - 20 = 280
        assertSize(200, 110, view);

        // In a window with no such ancestor, the walk stops at the window's root uncapped.
        ancestor.removeView(view);
        activity().setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Idling runs the pending layout pass, so the measurement taken inside the window is in
        // place before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.getMeasuredWidth() > 200);
    }

    private static Activity activity() {
        // setup() drives the activity through creation to resume, so it has a window that views
        // can attach to.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static int columnsFor(Context context, Activity activity) {
        RecyclerView list = new RecyclerView(context);
        // The list is given 1000x100 and laid out before the manager is attached, so its width is
        // known when columns are picked. No idle follows setLayoutManager.
        activity.setContentView(list, new ViewGroup.LayoutParams(1000, 100));
        shadowOf(Looper.getMainLooper()).idle();
        // 2 is the requested column count, which the adaptive rule may replace.
        ColumnGridLayoutManager layout = new ColumnGridLayoutManager(context, 2);
        list.setLayoutManager(layout);
        return layout.getSpanCount();
    }

    @Test
    public void adaptiveGridPicksColumnsClosestToReferenceWidth() {
        Activity activity = activity();
        // reference 480px / 2 columns = 240: 1000px fits 4 columns of 250 best
        assertEquals(4, columnsFor(activity, activity));
    }

    @Test
    public void gridWithAdaptiveOffKeepsItsColumns() {
        Activity activity = activity();
        Resources res = activity.getResources();
        // A Resources copy that answers false only for the adaptive-grid flag and defers every
        // other boolean to the real resources.
        Resources off = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                return id != R.bool.adaptive_grid_enabled && super.getBoolean(id);
            }
        };
        // The layout manager reads the altered resources through this wrapper, while the list
        // still sits in the activity's real window.
        Context context = new ContextWrapper(activity) {
            @Override
            public Resources getResources() {
                return off;
            }
        };
        // With adaptation off, the requested 2 columns stay even though the list is 1000px wide.
        assertEquals(2, columnsFor(context, activity));
    }

    @Test
    public void glideAppliesTheManifestModule() throws Exception {
        // getDecodeFormat is not accessible from here, so reflection reads the format that
        // Glide.get ended with after setup.
        Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(Glide.get(app)));
    }

    @Test
    public void detachedListDropsItsAdapter() {
        Activity activity = activity();
        DetachingRecyclerView list = new DetachingRecyclerView(activity);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // getItemCount is 0, so no holder is needed; the list only needs some adapter to
                // drop.
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 0;
            }
        });
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        // The list must really be attached first, or removing it would not be a detach.
        assertTrue(list.isAttachedToWindow());
        ((ViewGroup) list.getParent()).removeView(list);
        // Removing the list from the content view detaches it, after which its adapter must be
        // null.
        assertNull(list.getAdapter());
    }

    @Test
    public void tinterTintsIconAndLeavesNullItemOrIconAlone() {
        // A null item must be ignored without throwing.
        MenuIconTinter.tint(null, Color.RED);
        RoboMenuItem item = new RoboMenuItem(app);
        MenuIconTinter.tint(item, Color.RED);
        // A new RoboMenuItem has no icon, and tinting must not give it one.
        assertNull(item.getIcon());

        // A one-slot array lets the anonymous drawable record the tint list it is given.
        ColorStateList[] tint = new ColorStateList[1];
        item.setIcon(new ColorDrawable(Color.WHITE) {
            @Override
            public void setTintList(ColorStateList tintList) {
                tint[0] = tintList;
            }
        });
        MenuIconTinter.tint(item, Color.RED);
        // The tint arrives as a ColorStateList whose default colour is the colour passed in.
        assertEquals(Color.RED, tint[0].getDefaultColor());
    }

    @Test
    public void audioItemSurvivesParcelRoundTrip() {
        Parcel parcel = Parcel.obtain();
        // The item is read from the parcel before anything is written, so it holds what its reader
        // yields for empty input. writeParcelable then writes it into the same parcel.
        parcel.writeParcelable(AudioItem.CREATOR.createFromParcel(parcel), 0);
        parcel.setDataPosition(0);
        assertTrue(parcel.readParcelable(AudioItem.class.getClassLoader(), AudioItem.class) instanceof AudioItem);
        // Reading must use up exactly what writing produced, which holds only if the read and
        // write orders match field for field.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
    }
}
