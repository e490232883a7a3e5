/*
 * Shows a model's properties in a popup list as a one-level tree under a single root row. While
 * the popup is highlighted it listens to the view's selector. Adding a shape shows that shape's
 * properties, and removing a shape or clearing the selection shows the root model's properties
 * again. refresh creates the adapter once and loads the root model's properties, and every rebuild
 * of the tree is posted to the main thread.
 */
package ht.sview.dialog;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import ht.svbase.model.SShape;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.svbase.views.Selector;
import ht.sview.R;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.repair.HotSpotTreeAdapter;
import ht.sview.repair.TreeNode;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class ModelPropertyDialog extends PopupBase {

    private HotSpotTreeAdapter adapter;
    TreeNode rootItem; // 根属性

    private RecyclerView recyclerView;

    private ListView listView;

    private Map<String, String> properties;

    private SView sView;

    public ModelPropertyDialog(View parent, SViewFrame frame) {
        super(parent, frame);
    }

    /**
     * Only this constructor stores sView and looks up listView, which loadProperties and the
     * remove and clear callbacks use.
     */
    public ModelPropertyDialog(View parent, int resId, SViewFrame frame) {
        super(parent, resId, frame);
        sView = frame.getSView();
        initViews();
    }

    @Override
    protected void highlightBackground() {
        super.highlightBackground();
        // The listener is attached only while highlighted and detached in restoreBackground, so
        // selection changes made while the popup is in the background do not change the list.
        frame.getSView().getSelector().addListener(selectorListener);
        refresh();
    }

    @Override
    protected void restoreBackground() {
        super.restoreBackground();
        frame.getSView().getSelector().removeListener(selectorListener);
    }

    /**
     * 获取属性的监听对象
     */
    Selector.SelectorListener selectorListener = new Selector.SelectorListener() {


        @Override
        public void onHandle(Object model, int handle) {
            super.onHandle(model, handle);
        }

        @Override
        public void onAddShape(Selector selector, SShape entity) {
            super.onAddShape(selector, entity);
            // A missing shape or property set leaves the current list unchanged.
            if (!UIHelper.notNull(entity) || !UIHelper.notNull(entity.getProperties())) {
                return;
            }
            loadProperties(entity.getProperties().getProperties());

        }

        @Override
        public void onRemoveShape(Selector selector, SShape entity) {
            super.onRemoveShape(selector, entity);
            loadProperties(sView.getRootModel().getProperties().getProperties());
        }

        @Override
        public void onClear(Selector selector) {
            super.onClear(selector);
            loadProperties(sView.getRootModel().getProperties().getProperties());
        }
    };

    public void refresh(){
        // The adapter is built once and reused on later refreshes; clicking one of its items
        // dismisses the popup.
        if(adapter==null){
            adapter = new HotSpotTreeAdapter(getContext2());
            adapter.setListener(new HotSpotTreeAdapter.ItemClickListener() {
                @Override
                public void onItemClick() {
                    dismiss2();
                }
            });
        }
        properties = frame.getSView().getRootModel().getProperties().getProperties();
        loadProperties(properties);
    }

    private void loadProperties(final Map<String, String> properties) {
        // Android views may only be touched on the main thread, so the tree rebuild is posted
        // there whichever thread the call comes from.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null or empty map keeps whatever tree was shown before.
                if (properties != null && properties.size() > 0) {
                    rootItem = new TreeNode(0, getContext2().getString(R.string.model_property), null, true, 0);
                    LinkedList<TreeNode> childList = new LinkedList<>();
                    int j = 0;
                    Set<String> set = properties.keySet();
                    for (Iterator iter = set.iterator(); iter.hasNext(); ) {
                        String key = (String) iter.next();
                        // volume entries are not listed
                        if (!(!"体积".equals(key) & !"Volume".equals(key))) {
                            continue;
                        }
                        // j counts only the kept keys, so skipped volume entries leave no gap in
                        // the indexes.
                        TreeNode node = new TreeNode(1, key, null, true, j, -1, properties.get(key));
                        node.setParent(rootItem);
                        j++;
                        // Each node is inserted at the front, so the list reverses iteration
                        // order: keys A, B, C are shown as C, B, A.
                        childList.add(0, node);
                    }
                    rootItem.setChildren(childList);
                    adapter.showSubtree(rootItem);
                    listView.setAdapter(adapter);
                }
            }
        });
    }

    private void initViews() {
        listView = (ListView) contentView.findViewById(R.id.lv_dialog_modelinfo);
    }

}
