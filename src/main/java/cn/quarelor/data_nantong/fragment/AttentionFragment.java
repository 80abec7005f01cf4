/*
 * Lists four fixed categories, each an icon and a name. onCreate builds the items and loads them
 * into a CategoryAdapter, onCreateView inflates the list layout, and onActivityCreated attaches
 * the adapter once the list view exists. The action bar gets a fixed title with a back label and
 * icon.
 */
package cn.quarelor.data_nantong.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.quarelor.data_nantong.adapter.CategoryAdapter;
import cn.quarelor.data_nantong.model.CategoryItem;
import cn.quarelor.data_yancheng.R;

import java.util.ArrayList;
import java.util.List;

public class AttentionFragment extends ListFragment implements
        ActionBarConfigurer.ActionBarConfigurerFactory {

    private CategoryAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is non-null here because onCreate runs after the fragment is attached.
        adapter = new CategoryAdapter(getActivity());
        List<CategoryItem> list = new ArrayList<CategoryItem>();
        CategoryItem item1 = new CategoryItem();
        item1.drawable = getResources().getDrawable(R.drawable.icon_3);
        item1.name = "居民消费价格";
        list.add(item1);

        CategoryItem item2 = new CategoryItem();
        item2.drawable = getResources().getDrawable(R.drawable.icon_5);
        item2.name = "工业生产者价格";
        list.add(item2);

        CategoryItem item3 = new CategoryItem();
        item3.drawable = getResources().getDrawable(R.drawable.icon_7);
        item3.name = "人口";
        list.add(item3);

        CategoryItem item4 = new CategoryItem();
        item4.drawable = getResources().getDrawable(R.drawable.icon_9);
        item4.name = "农民工";
        list.add(item4);
        // The adapter receives the items in the order they were added: consumer prices, producer
        // prices, population, migrant workers.
        adapter.initData(list);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Done here, not in onCreate, because the list view only exists after onCreateView;
        // ListFragment finds it by the android.R.id.list id, so the inflated layout must contain a
        // ListView with that id.
        getListView().setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_listview, container, false);
        return view;
    }

    @Override
    public ActionBarConfigurer getActionBarConfigurer() {
        // The right side gives null text and drawable id 0, which is never a valid Android
        // resource id.
        return new ActionBarConfigurer() {

            @Override
            public String getTitle() {
                return "推送信息";
            }

            @Override
            public String getRightText() {
                return null;
            }

            @Override
            public int getRightDrawableId() {
                return 0;
            }

            @Override
            public String getLeftText() {
                return getString(R.string.back);
            }

            @Override
            public int getLeftDrawableId() {
                return R.drawable.btn_top;
            }
        };
    }
}
