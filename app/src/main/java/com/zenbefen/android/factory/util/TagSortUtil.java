/*
 * Runs a full-screen popup for reordering, hiding and restoring tags. initPopWindow builds two
 * grids, a draggable grid of shown tags backed by TabDragAdapter and a grid of hidden tags backed
 * by TabCustomAdapter, and wires their listeners. Moving a tag adds it to the target adapter,
 * waits 50 ms, then animates a bitmap snapshot toward the target grid while the source entry is
 * marked and later removed in the animation end handler. The isMove flag blocks new moves during
 * an animation, and isDeleteState switches the drag grid between choosing a tag and editing.
 * Closing with the back key or back button calls save, which stores both lists through
 * ColumnSortUtil and reports the result to the ITagSort listener.
 */
package com.zenbefen.android.factory.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.adapter.TabCustomAdapter;
import com.zenbefen.android.factory.adapter.TabDragAdapter;
import com.zenbefen.android.factory.bean.TagBean;
import com.zenbefen.android.factory.views.drag.DragGridView;
import com.zenbefen.android.factory.views.drag.OtherGridView;
import com.zenbefen.android.factory.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class TagSortUtil {
    /**
     * Shown tags supplied by the caller; the drag adapter is constructed over this list.
     */
    private List<TagBean> list=new ArrayList<TagBean>();
    private Context mContext;
    /**
     * Index of the selected tag at construction; save reassigns it to wherever oldId ends up after
     * reordering.
     */
    private int position;
    private View tabView;
    private PopupWindow popupWindow;
    private RelativeLayout tab_sort_top_layout;
    private DragGridView tab_drag_gridview;
    private OtherGridView tab_custom_gridview;
    private LinearLayout tab_custom_layout;
    private TabDragAdapter drag_adapter;
    private TabCustomAdapter hide_adapter;
    /**
     * Hidden tags for the lower grid; must be set before initPopWindow, which builds hide_adapter
     * from it.
     */
    List<TagBean> hide_list=new ArrayList<TagBean>();
    private ColumnSortUtil sortUtil;
    /**
     * True from the start to the end of a move animation; both move paths return early while it is
     * set.
     */
    private boolean isMove=false;
    /**
     * False means tapping a shown tag selects it and closes the popup; true enables dragging and
     * delete markers.
     */
    private boolean isDeleteState;
    /**
     * Id of the tag at position when constructed, used to find that tag again after reordering;
     * stays null when position is outside the list.
     */
    private String oldId;


    private ITagSort listener;

    /**
     * The selected id is read only when position is within list. The ColumnSortUtil built from fdb
     * and sign is used both for loading hidden tags and for saving.
     */
    public TagSortUtil(List<TagBean> list,View tabView,Context mContext,int position,RelativeLayout tab_sort_top_layout,ITagSort listener,FinalDb fdb,String sign){
        this.list=list;
        this.tabView=tabView;
        this.mContext=mContext;
        this.position=position;
        this.listener=listener;
        if(list!=null && list.size()>position){
        	oldId=list.get(position).getId();
        }
        this.tab_sort_top_layout=tab_sort_top_layout;
        sortUtil=new ColumnSortUtil(fdb, sign);
    }
    
    /**
     * A null or empty argument falls back to the hidden tags stored by sortUtil.
     */
    public void setHideList(List<TagBean> hide_list){
    	if(hide_list==null || hide_list.size()==0){
    		this.hide_list=sortUtil.getHideTagList();
    	}else{
    		this.hide_list=hide_list;
    	}
    }

    /**
     * callBack gets a null list with the tapped index when a tag is chosen, or the saved list with
     * the selected tag's new index after save.
     */
    public interface ITagSort{
        public void callBack(ArrayList<TagBean> beans,int currentPos);
    }

    /**
     * Acts as a toggle: a call while the popup is showing dismisses it without saving and returns.
     * An empty tag list shows a toast instead of opening.
     */
    public void initPopWindow(final View menuView, final View ownerView){

        if(popupWindow!=null && popupWindow.isShowing()){
            popupWindow.dismiss();
            popupWindow=null;
            return;
        }

        if(list==null || list.size()==0){
            showToast("没有相关数据");
            return;
        }

        // The menu icon turns 0 to 45 degrees here and back 45 to 0 in dissmissPopWindow;
        // fillAfter keeps it at the end angle.
        menuView.startAnimation(getRotateAnim(0F, 45F));

        final TextView tabFinishOfMenu=(TextView)ownerView.findViewById(R.id.tab_finish);
        // Each opening starts in normal mode, so the owner's label and isDeleteState are reset.
        tabFinishOfMenu.setText("排序删除");
        isDeleteState=false;

        final View popupWindow_view=LayoutInflater.from(mContext).inflate(R.layout.tab_sort_layout, null, false);
        tab_drag_gridview=(DragGridView)popupWindow_view.findViewById(R.id.tab_drag_gridview);
        tab_custom_gridview=(OtherGridView)popupWindow_view.findViewById(R.id.tab_custom_gridview);
        final TextView tabFinish=(TextView)popupWindow_view.findViewById(R.id.tab_finish);
        View tabBack=popupWindow_view.findViewById(R.id.tab_back);
        tab_custom_layout=(LinearLayout)popupWindow_view.findViewById(R.id.tab_custom_layout);
        drag_adapter=new TabDragAdapter(mContext, list,this);
        hide_adapter=new TabCustomAdapter(mContext, hide_list);
        tab_custom_gridview.setAdapter(hide_adapter);

        // Gives the adapter the id of the current tag so it can pick that tag out even after items
        // move.
        drag_adapter.setOldId(oldId);

        tab_drag_gridview.setAdapter(drag_adapter);
        // The focusable PopupWindow, together with the focusable view below, lets the popup view
        // receive the back key.
        popupWindow=new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
        popupWindow.showAsDropDown(tabView);
        popupWindow.setAnimationStyle(R.style.AnimTop);
        popupWindow_view.setFocusable(true);
        popupWindow_view.setFocusableInTouchMode(true);
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        popupWindow_view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag=false;
                // Back saves before closing; returning true consumes the key so the activity does
                // not also handle it.
                if(keyCode==KeyEvent.KEYCODE_BACK){
                    dismissPopWindowAndSave(menuView);
                    flag=true;
                }
                return flag;
            }
        });

        // Toggles edit mode; the label that changes is tab_finish in ownerView, not the popup's
        // own tab_finish.
        tabFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDeleteState){
                    tabFinishOfMenu.setText("排序删除");
                    drag_adapter.setShowDelete(false);
                    isDeleteState=false;
                    tab_drag_gridview.setDragEnable(false);
                }else{
                    tabFinishOfMenu.setText("完成");
                    drag_adapter.setShowDelete(true);
                    isDeleteState=true;
                    tab_drag_gridview.setDragEnable(true);
                }
            }
        });

        tabBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopWindowAndSave(menuView);
            }
        });


        // A long press only enters edit mode; it never leaves it, and returning false leaves the
        // event unconsumed.
        tab_drag_gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                if(!isDeleteState){
                    tabFinishOfMenu.setText("完成");
                    tab_drag_gridview.setDragEnable(true);
                    drag_adapter.setShowDelete(true);
                    isDeleteState=true;
                }
                return false;
            }
        });

        // In normal mode a tap reports the tapped index with a null list and closes through
        // dissmissPopWindow, which does not call save.
        tab_drag_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(!isDeleteState){
                    if(listener!=null){
                        listener.callBack(null, position);
                    }
                    dissmissPopWindow(menuView);
                }
            }
        });

        // A delete gesture on the drag grid follows the same path as hiding a tag in onDragDelete.
        tab_drag_gridview.setOnDragDeleteListener(new DragGridView.IDragDeleteListener(){
            @Override
            public void dragDelete(final ViewGroup moveViewGroup, final int position) {
                    onDragDelete(moveViewGroup,position);
            }
        });

        tab_custom_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Ignore taps while a move animation is running.
                if (isMove)
                    return;
                //获取点击item的图像，延迟50毫秒后执行移动动画
                final ImageView moveImageView = getView(view);
                if (moveImageView != null) {
                    TextView newTextView = (TextView) view.findViewById(R.id.sort_hide_item);
                    final int[] startLocation = new int[2];
                    newTextView.getLocationInWindow(startLocation);
                    final TagBean tagBean = ((TabCustomAdapter) parent.getAdapter()).getItem(position);//获取点击的频道内容
                    // The restored tag is appended to the drag adapter with visibility off; the
                    // animation end handler turns visibility back on once the snapshot arrives.
                    drag_adapter.setVisible(false);
                    //添加到最后一个
                    tagBean.setIs_dy("1");
                    drag_adapter.addItem(tagBean);
                    // The 50 ms delay gives the drag grid time to lay out the appended item, whose
                    // view supplies the end point. An exception inside the delayed step skips both
                    // the animation and the removal mark.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                //获取终点的坐标
                                int[] endLocation = new int[2];
                                //获取终点的坐标
                                tab_drag_gridview.getChildAt(tab_drag_gridview.getLastVisiblePosition()).getLocationInWindow(endLocation);
                                MoveAnim(moveImageView, startLocation, endLocation, tagBean, tab_custom_gridview);
                                // Only marks the hidden entry; hide_adapter.remove() in the
                                // animation end handler takes it out.
                                hide_adapter.setRemove(position);
                            } catch (Exception localException) {
                            }
                        }
                    }, 50L);
                }
            }
        });

    }

    /**
     * Mirrors the restore path in reverse, moving the shown tag at position into the hidden grid
     * with is_dy set to "0". Position 0 is never moved, so the first shown tag cannot be hidden
     * this way.
     */
    public void onDragDelete(View view, final int position) {

        // 动画进行中不响应
        if (isMove)
            return;
        // 获取点击item的图像，延迟50毫秒后执行移动动画
        final ImageView moveImageView = getView(view);
        if (moveImageView != null) {
            // 第一个条目不执行任何操作
            if (position == 0) {
                return;
            }
            TextView newTextView = (TextView) view.findViewById(R.id.life_sort_drag_item_title);
            // Reads from the adapter's list rather than the list field, since the adapter's order
            // reflects dragging.
            final TagBean channel = (TagBean) drag_adapter.getTagList().get(position);
            final int[] startLocation = new int[2];
            newTextView.getLocationInWindow(startLocation);
            hide_adapter.setVisible(false);
            // 添加到最后一个
            channel.setIs_dy("0");
            hide_adapter.addItem(channel);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        //获取终点的坐标
                        int[] endLocation = new int[2];
                        tab_custom_gridview.getChildAt(tab_custom_gridview.getLastVisiblePosition()).getLocationInWindow(endLocation);
                        MoveAnim(moveImageView, startLocation, endLocation, channel,
                                tab_drag_gridview);
                        drag_adapter.setRemove(position);
                        // The hidden section is made visible because it now holds at least the tag
                        // being moved.
                        Util.setVisibility(tab_custom_layout, View.VISIBLE);
                    } catch (Exception localException) {
                    }
                }
            }, 50L);
        }
    }
    
    /**
     * 保存顺序 
     */
    public void save(){
        // Looks for oldId in the new order; for example, if the selected tag was at index 2 and is
        // dragged to index 0, position becomes 0. If the tag is no longer shown, position keeps
        // its previous value.
        ArrayList<TagBean> tagLst = (ArrayList<TagBean>) drag_adapter.getTagList(); // 获取数据
        if(tagLst != null){
            for(int i=0;i<tagLst.size();i++){
            	if(TextUtils.equals(oldId, tagLst.get(i).getId())){
            		position=i;
            		break;
            	}
            }
        }
        //清空后保存排序好的list
        sortUtil.deleteAllColumn();
        sortUtil.saveColumn(tagLst);//保存数据
        //获取删除的list
        ArrayList<TagBean> list2=(ArrayList<TagBean>)hide_adapter.getChannnelLst();
        if( list2!= null && !list2.isEmpty()){
        	sortUtil.saveColumn(list2);
        }
        // The listener receives the saved order and the recomputed index.
        if(listener != null)
            listener.callBack(tagLst,position);
    }

    /**
     * 获取点击的Item的对应View，
     * @param view
     * @return
     */
    private ImageView getView(View view) {
        // Clearing and re-enabling the drawing cache renders the view fresh; the bitmap is copied
        // so it outlives the cache that is disabled on the next line.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        ImageView iv = new ImageView(mContext);
        iv.setImageBitmap(cache);
        // The red background shows behind any transparent parts of the snapshot while it moves.
        iv.setBackgroundColor(Color.RED);
        return iv;
    }



    /**
     * 点击ITEM移动动画
     * @param moveView
     * @param startLocation
     * @param endLocation
     * @param moveChannel
     * @param clickGridView
     */
    @SuppressLint("NewApi")
	private void MoveAnim(View moveView, int[] startLocation, int[] endLocation, final TagBean moveChannel, final GridView clickGridView) {
        // The snapshot is placed in a new overlay on the window's decor view so it can cross both
        // grids. The translation runs from the clicked item's window position to the end item's
        // position, with both y values shifted by the same Util.toDip(55).
        final int[] initLocation = new int [2];
        // 获取传递过来的VIEW的坐标
        moveView.getLocationInWindow(initLocation);
        // 得到要移动的VIEW,并放入对应的容器中
        final ViewGroup moveViewGroup = getMoveViewGroup();
        // 创建移动VIEW对应的布局参数
        final View mMoveView = getMoveView(moveViewGroup,moveView, initLocation);
        // 平移动画
        final TranslateAnimation moveAnimation = new TranslateAnimation(startLocation[0], endLocation[0], startLocation[1]+Util.toDip(55), endLocation[1]+Util.toDip(55));
        // Movement and fade-out each last 200 ms and run together; fillAfter false means nothing
        // remains drawn at the end point.
        moveAnimation.setDuration(200L);
        // 透明度动画   
        final AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
        alphaAnimation.setDuration(200L);
        // 动画集合
        AnimationSet moveAnimationSet = new AnimationSet(true);
          // 动画不停留在最后位置
        moveAnimationSet.setFillAfter(false);
         // 添加平移动画
        moveAnimationSet.addAnimation(moveAnimation);
        // 添加透明度动画
        moveAnimationSet.addAnimation(alphaAnimation);
        mMoveView.startAnimation(moveAnimationSet);
         // 设置动画监听事件
        moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Set on start so taps and deletes arriving mid-flight are ignored.
                isMove = true;
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // 动画结束把移动VIEW隐藏掉 把对应的位置VISIBLE 
            @Override
            public void onAnimationEnd(Animation animation) {
                // The snapshot and its overlay are both taken off the decor view, leaving nothing
                // behind.
                moveViewGroup.removeView(mMoveView);
                ((ViewGroup) moveViewGroup.getParent()).removeView(moveViewGroup);

                // 判断如果点击的是DragGrid
                if (clickGridView instanceof DragGridView) {
                    hide_adapter.setVisible(true);
                    hide_adapter.notifyDataSetChanged();
                    drag_adapter.remove();
                } else {// 判断如果是OtherGridView
                    drag_adapter.setVisible(true);
                    drag_adapter.notifyDataSetChanged();
                    hide_adapter.remove();
                }
                // Cleared only here, so a move that never reaches its end handler leaves later
                // moves blocked.
                isMove = false;
            }
        });
    }

    // viewGroup 用于移动view
    private ViewGroup getMoveViewGroup() {
        // Casts mContext to Activity, so the constructor must receive an Activity context.
        ViewGroup moveViewGroup = (ViewGroup) ((Activity)mContext).getWindow().getDecorView();
        LinearLayout moveLinearLayout = new LinearLayout(mContext);
        moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        moveViewGroup.addView(moveLinearLayout);
        return moveLinearLayout;
    }

       //设置移动View的参数
    private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation) {
        int x = initLocation[0];
        int y = initLocation[1];
        // The view is attached to the overlay, then its margins place it at initLocation inside
        // that full-screen layout.
        viewGroup.addView(view);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.leftMargin = x;
        mLayoutParams.topMargin = y;
        view.setLayoutParams(mLayoutParams);
        return view;
    }

    /**
     * 退出时隐藏弹出popupwindow
     * @param menuView
     */
    private void dismissPopWindowAndSave(View menuView){
        // Saving happens before dismissal so the listener gets the final order while the adapters
        // still hold it.
        save();
        dissmissPopWindow(menuView);
    }

    private void dissmissPopWindow(View menuView){
        // Hides the top layout and turns the icon back; the dismiss guard means a repeat call only
        // repeats these two steps.
        Util.setVisibility(tab_sort_top_layout, View.GONE);
        menuView.startAnimation(getRotateAnim(45f, 0f));
        if(popupWindow!=null && popupWindow.isShowing()){
            popupWindow.dismiss();
            popupWindow=null;
        }
    }

    /**
     * 获得旋转动画
     * @param fromDegrees 开始时的角度
     * @param toDegrees 结束时的角度
     * @return
     */
    private RotateAnimation getRotateAnim(Float fromDegrees, Float toDegrees){
        // Rotates about the view's center, half its width and height, over 500 ms and keeps the
        // final angle.
        RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,RotateAnimation.RELATIVE_TO_SELF,0.5f, RotateAnimation.RELATIVE_TO_SELF,0.5f);
        rotate.setDuration(500);// 动画的执行时间//
        rotate.setFillAfter(true);// 动画执行完后是否停留在执行完的状态//
        rotate.setStartOffset(0);// 动画的开始时间//
        return rotate;
    }

    private void showToast(String notice) {
        // Every message from this class goes through CustomToast with the same third argument.
        CustomToast.showToast(mContext, notice, 0);
    }
}
