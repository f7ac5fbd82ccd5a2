/*
 * Shows a bottom sheet of tappable text rows, one per label (two by default), and passes the
 * tapped row's ChoiceItem to the registered OnChooseListener. Every constructor runs initUI.
 * initUI fills listItems from name, builds the adapter over that same list, inflates the layout
 * with a close button and the list, and sets the sheet's peek height to the measured content
 * height. setName can change the labels later by refilling listItems in place. A listener must be
 * set with setOnMyChooseListener before the user taps a row.
 */
package com.talritix.zhaowoyou.youapplication.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.talritix.zhaowoyou.youapplication.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseImgDialog extends BottomSheetDialog {
    public static final int CHOOSE_CAMERA = 0;
    public static final int CHOOSE_PIC = 1;
    private TextView btn_close;
    private RecyclerView mChooseList;
    private View view;
    /**
     * Row labels in display order, so row i shows name[i]. This must not be null, because initData
     * loops over its length.
     */
    private String[] name = {"拍照", "相册"};

    /**
     * Replacing the labels rebuilds listItems in place. The adapter keeps that same list object, so
     * notifying it is enough to redraw.
     */
    public void setName(String[] name) {
        this.name = name;
        initData();
        adapter.notifyDataSetChanged();
    }
    /**
     * The adapter keeps this one list object for its whole life, so it is only ever cleared and
     * refilled, never reassigned.
     */
    private List<ChoiceItem> listItems = new ArrayList<>();
    private OnChooseListener onMyChooseListener;
    private BaseQuickAdapter<ChoiceItem, BaseViewHolder> adapter;

    public ChooseImgDialog(@NonNull Context context) {
        super(context);
        initUI(context);
    }

    public ChooseImgDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initUI(context);
    }

    protected ChooseImgDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initUI(context);
    }

    /**
     * Clicks read listItems by position, so positions line up with name only while listItems is
     * refilled in place, never swapped for a new list.
     */
    private void initAdapter() {
        adapter = new BaseQuickAdapter<ChoiceItem, BaseViewHolder>(R.layout.layout_item, listItems) {
            @Override
            protected void convert(BaseViewHolder helper, ChoiceItem item) {
                helper.setText(R.id.tv_name, item.label);
            }
        };
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // The listener is called directly, so it has to be registered before the first tap on
            // a row.
            onMyChooseListener.OnMyChoose(listItems.get(position));
        });
    }

    private void initData() {
        listItems.clear();
        // An empty name array leaves listItems empty, and the sheet then shows no rows.
        for (int i = 0; i < name.length; i++) {
            ChoiceItem item = new ChoiceItem();
            item.setLabel(name[i]);
            listItems.add(item);
        }
    }

    private void initUI(Context context) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//使状态栏透明
        this.setCanceledOnTouchOutside(true);//外部点击取消
        this.setCancelable(true);
        // initData must run before initAdapter, because the adapter is built over listItems.
        initData();
        initAdapter();
        view = LayoutInflater.from(context).inflate(R.layout.layout_choose_img, null);
        setContentView(view);
        btn_close = view.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(view -> dismiss());
        mChooseList = view.findViewById(R.id.recycler);
        mChooseList.setLayoutManager(new LinearLayoutManager(context));
        mChooseList.setAdapter(adapter);
        //以内容高度作为折叠高度
        view.measure(0, 0);
        // measure(0, 0) passes UNSPECIFIED specs, so the measured height is the content's full
        // natural height. Using it as the peek height opens the sheet with every row visible.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) view.getParent());
        behavior.setPeekHeight(view.getMeasuredHeight());
        //获取BottomSheetDialog的内容布局控件
        View bottomSheet = getWindow().findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        //设置BottomSheetBehavior 显示高度
        bottomSheetBehavior.setPeekHeight(view.getMeasuredHeight());
        // Collapsing on dismiss makes the next show start again from the peek height, not from
        // wherever the user last dragged the sheet.
        setOnDismissListener(dialog -> behavior.setState(BottomSheetBehavior.STATE_COLLAPSED));
    }

    /**
     * Only one listener is kept, and a later call replaces the earlier one.
     */
    public void setOnMyChooseListener(OnChooseListener onMyChooseListener) {
        this.onMyChooseListener = onMyChooseListener;
    }

    public interface OnChooseListener {
        void OnMyChoose(ChoiceItem item);
    }

    /**
     * Holds the label for one row. As an inner, non-static class, each instance also keeps a
     * reference to its dialog.
     */
    public class ChoiceItem {
        private String label;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }
}
