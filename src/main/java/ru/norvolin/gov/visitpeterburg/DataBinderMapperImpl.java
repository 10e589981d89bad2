/*
 * Maps layout resource ids to their generated view binding classes. The static table turns each
 * known layout id into a local number from 1 to 10. getDataBinder switches on that number, checks
 * that the root view's tag names the same layout and builds the matching binding. Unknown layouts
 * give null, while a known layout whose view lacks a tag, or carries another layout's tag, throws.
 * collectDependencies lists the base adapters mapper as the one other mapper.
 */
package ru.norvolin.gov.visitpeterburg;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import ru.norvolin.gov.visitpeterburg.binding.ItemPanoramaBindingImpl;
import ru.norvolin.gov.visitpeterburg.binding.ItemPanoramaPreviewBindingImpl;
import ru.norvolin.gov.visitpeterburg.binding.ItemPoiBindingImpl;
import ru.norvolin.gov.visitpeterburg.binding.ItemRouteBindingImpl;
import ru.norvolin.gov.visitpeterburg.binding.ItemRouteImageBindingImpl;
import ru.norvolin.gov.visitpeterburg.binding.ItemRouteSimpleBindingImpl;
import ru.norvolin.gov.visitpeterburg.binding.MainDrawerBindingImpl;
import ru.norvolin.gov.visitpeterburg.binding.RouteItemBinding;
import ru.norvolin.gov.visitpeterburg.binding.VideoCardBinding;
import ru.norvolin.gov.visitpeterburg.binding.VideoLayoutBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * SparseIntArray.get returns 0 for a missing key, so the local numbers start at 1 and 0 means
     * the layout is not handled here.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(10);

    static {
        // Each number here must match its case in the getDataBinder switch. The binding class
        // names do not follow the layout names: audio_list_item, for example, builds an
        // ItemRouteImageBindingImpl.
        layoutIds.put(R.layout.activity_main, 1);
        layoutIds.put(R.layout.audio_list_item, 2);
        layoutIds.put(R.layout.audio_list_item_new, 3);
        layoutIds.put(R.layout.pano_list_item, 4);
        layoutIds.put(R.layout.pano_list_item_new, 5);
        layoutIds.put(R.layout.poi_view, 6);
        layoutIds.put(R.layout.route_list_item, 7);
        layoutIds.put(R.layout.route_list_item_new, 8);
        layoutIds.put(R.layout.video_list_item, 9);
        layoutIds.put(R.layout.video_list_item_new, 10);
    }

    @Override
    public ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = layoutIds.get(layoutId);
        // Any layout not in the table gives null rather than an error.
        if(localizedLayoutId > 0) {
            Object tag = view.getTag();
            // A known layout is checked against its root tag, so an untagged root view throws
            // instead of returning null.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            } else {
                // Trace for activity_main: the table gives 1, the tag must equal
                // "layout/activity_main_0", and a MainDrawerBindingImpl is built over the view.
                // Any other tag throws with the received value in the message.
                switch(localizedLayoutId) {
                    case 1:
                        if("layout/activity_main_0".equals(tag)) {
                            return new MainDrawerBindingImpl(component, view);
                        }

                        throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
                    case 2:
                        if("layout/audio_list_item_0".equals(tag)) {
                            return new ItemRouteImageBindingImpl(component, view);
                        }

                        throw new IllegalArgumentException("The tag for audio_list_item is invalid. Received: " + tag);
                    case 3:
                        if("layout/audio_list_item_new_0".equals(tag)) {
                            return new ItemRouteBindingImpl(component, view);
                        }

                        throw new IllegalArgumentException("The tag for audio_list_item_new is invalid. Received: " + tag);
                    case 4:
                        if("layout/pano_list_item_0".equals(tag)) {
                            return new ItemPanoramaPreviewBindingImpl(component, view);
                        }

                        throw new IllegalArgumentException("The tag for pano_list_item is invalid. Received: " + tag);
                    case 5:
                        if("layout/pano_list_item_new_0".equals(tag)) {
                            return new ItemPanoramaBindingImpl(component, view);
                        }

                        throw new IllegalArgumentException("The tag for pano_list_item_new is invalid. Received: " + tag);
                    case 6:
                        if("layout/poi_view_0".equals(tag)) {
                            return new ItemPoiBindingImpl(component, view);
                        }

                        throw new IllegalArgumentException("The tag for poi_view is invalid. Received: " + tag);
                    case 7:
                        if("layout/route_list_item_0".equals(tag)) {
                            return new ItemRouteSimpleBindingImpl(component, view);
                        }

                        throw new IllegalArgumentException("The tag for route_list_item is invalid. Received: " + tag);
                    case 8:
                        if("layout/route_list_item_new_0".equals(tag)) {
                            return new RouteItemBinding(component, view);
                        }

                        throw new IllegalArgumentException("The tag for route_list_item_new is invalid. Received: " + tag);
                    case 9:
                        if("layout/video_list_item_0".equals(tag)) {
                            return new VideoLayoutBinding(component, view);
                        }

                        throw new IllegalArgumentException("The tag for video_list_item is invalid. Received: " + tag);
                    case 10:
                        if("layout/video_list_item_new_0".equals(tag)) {
                            return new VideoCardBinding(component, view);
                        }

                        throw new IllegalArgumentException("The tag for video_list_item_new is invalid. Received: " + tag);
                    // The table holds only the numbers 1 to 10, and each of them has a case above.
                    default:
                        return null;
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Handles a layout given as several root views, reading the tag of the first view. None of the
     * ten layouts has a case here, so a known layout whose first view is tagged gives null, and
     * only a missing tag throws.
     */
    @Override
    public ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array gives null before the table is read.
        if (views != null && views.length != 0) {
            int localizedLayoutId = layoutIds.get(layoutId);
            if (localizedLayoutId > 0) {
                Object tag = views[0].getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                } else {
                    switch(localizedLayoutId) {
                        default:
                            return null;
                    }
                }
            } else {
                return null;
            }
       } else {
            return null;
        }
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList mappers = new ArrayList(1);
        // The single dependency is the data binding library's base adapters mapper, listed
        // alongside this one.
        mappers.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return mappers;
    }

    /**
     * No layout of this app includes another binding layout or is bound from its tag alone, so no
     * tag is looked up here: 0 stands for an unknown layout.
     */
    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    /** The layouts declare no binding variables by BR id. */
    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
