/*
 * A search screen built on a list fragment. Its layout has a search button, and pressing it fills
 * the list once with four fixed category names, shown through a CategoryAdapter without icons.
 * Tapping any row opens a new PagerFragment, whichever row was chosen. The action bar gets only a
 * title, and the back handler starts InitActivity with a slide animation.
 */
package cn.quarelor.data_nantong.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.quarelor.data_nantong.activity.InitActivity;
import cn.quarelor.data_nantong.adapter.CategoryAdapter;
import cn.quarelor.data_nantong.fragment.listener.OnBackInterceptor;
import cn.quarelor.data_nantong.model.CategoryItem;
import cn.quarelor.data_yancheng.R;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends ListFragment implements ActionBarConfigurer.ActionBarConfigurerFactory, View.OnClickListener, OnBackInterceptor {

    private CategoryAdapter adapter;

    @Override
    public ActionBarConfigurer getActionBarConfigurer() {
        // A new configurer is built on every call; both side slots get null text and a zero
        // drawable id, so only the localized title carries content.
        return new ActionBarConfigurer() {
            public String getTitle() {
                return getString(R.string.search);
            }

            public String getRightText() {
                return null;
            }

            public int getRightDrawableId() {
                return 0;
            }

            public String getLeftText() {
                return null;
            }

            public int getLeftDrawableId() {
                return 0;
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here, before any view exists, so onClick can always query its
        // count.
        adapter = new CategoryAdapter(getActivity());
        adapter.setShowIcon(false);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is set after the activity is created because getListView needs the view returned by
        // onCreateView to be in place.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position and id are ignored, so every row opens the same page.
                FragmentUtil.navigateTo(getFragmentManager(), new PagerFragment(), null);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.search, container, false);
        root.findViewById(R.id.search).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View view) {
        // The count check makes the button load data only once: the first click adds four items
        // and attaches the adapter, and later clicks see a count of 4 and do nothing.
        if (adapter.getCount() == 0) {
            List<CategoryItem> items = new ArrayList<CategoryItem>();
            CategoryItem item = new CategoryItem();
            item.name = "规模以上工业增加值";
            CategoryItem item2 = new CategoryItem();
            item2.name = "轻工业";
            CategoryItem item3 = new CategoryItem();
            item3.name = "重工业";
            CategoryItem item4 = new CategoryItem();
            item4.name = "农副产品加工业";
            items.add(item);items.add(item2);items.add(item3);items.add(item4);
            adapter.initData(items);
            getListView().setAdapter(adapter);
        }
    }

    @Override
    public void onBackHandler() {

        Intent intent = new Intent();
        //通过Intent启动其他的页面
        intent.setClass(getActivity(), InitActivity.class);
        startActivity(intent);
        // The animation resources come from a different package's R class than the layouts and
        // strings.
        getActivity().overridePendingTransition(cn.com.quarelor.word.R.anim.push_left_out, cn.com.quarelor.word.R.anim.push_left_in);


    }
}
