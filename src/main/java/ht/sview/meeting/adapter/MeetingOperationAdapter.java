/*
 * List adapter for a stored meeting's operations. Each row shows a label for the action type, the
 * result text after its last '/', the time and the operator. Tapping a row acts on the result by
 * action type: a model opens in the viewer, a saved view opens its scene file and records the view
 * name in pendingViewName, and an image opens in ShowImgActivity; attachment and chat rows do
 * nothing. viewHandler uses pendingViewName to switch an SView to that saved view.
 */
package ht.sview.meeting.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ht.svbase.model.SModelView;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.ConferenceManager;
import ht.sview.account.HomeActivity;
import ht.sview.meeting.action.bean.MeetingOperationBean;
import ht.sview.repair.ShowImgActivity;

import java.io.File;
import java.util.List;

public class MeetingOperationAdapter extends BaseAdapter {

    private List<MeetingOperationBean> operations;
    private Context context;
    private ViewHolder holder;
    /**
     * Set when a VIEW row launches its scene, and kept until another VIEW row replaces it.
     */
    String pendingViewName;


    /**
     * Expects an SView in msg.obj. It does nothing if the view or pendingViewName is null or no
     * model view has that name; otherwise it makes that model view current.
     */
    public Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SView sView = (SView) msg.obj;
            if (sView != null && pendingViewName != null) {
                SModelView target = sView.getModelViewManger().getView(pendingViewName);
                if (target != null) {
                    sView.getModelViewManger().setCurrentModelView(target);
                }
            }
        }

        ;

    };

    public MeetingOperationAdapter(Context cxt, List<MeetingOperationBean> operations) {
        this.context = cxt;
        this.operations = operations;
    }

    @Override
    public int getCount() {
        return operations.size();
    }

    @Override
    public Object getItem(int position) {
        return operations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // A new row inflates the layout and stores its TextViews in a ViewHolder tag; a reused row
        // takes the holder back from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_sview_meetingoperation, parent, false);
            holder.messageText = (TextView) convertView.findViewById(R.id.meeting_item_msg);
            holder.userText = (TextView) convertView.findViewById(R.id.meeting_item_user);
            holder.timeText = (TextView) convertView.findViewById(R.id.meeting_item_time);
            holder.modeText = (TextView) convertView.findViewById(R.id.meeting_item_mode);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MeetingOperationBean operation = operations.get(position);

        // Shows only the last path segment, e.g. "models/part.svl" displays "part.svl"; a result
        // without '/' gives lastIndexOf -1 and is shown whole.
        String result = operation.getResult().substring(operation.getResult().lastIndexOf("/") + 1);


        // An action value matching none of the five types sets no label.
        if(operation.getAction() == MeetingOperationBean.MeetingOperationAction.MODEL.getValue()) {
            holder.modeText.setText(context.getResources().getString(R.string.macroopendefile) + " : ");
        }else if(operation.getAction() == MeetingOperationBean.MeetingOperationAction.VIEW.getValue()) {
            holder.modeText.setText(context.getResources().getString(R.string.saveview) + " : ");
        }else if(operation.getAction() == MeetingOperationBean.MeetingOperationAction.IMAGE.getValue()) {
            holder.modeText.setText(context.getResources().getString(R.string.stpa) + " : ");
        }else if(operation.getAction() == MeetingOperationBean.MeetingOperationAction.ATTACHMENT.getValue()) {
            holder.modeText.setText(context.getResources().getString(R.string.uploadfile) + " : ");
        }else if(operation.getAction() == MeetingOperationBean.MeetingOperationAction.CHAT.getValue()) {
            holder.modeText.setText(context.getResources().getString(R.string.sendmsg) + " : ");
        }


        holder.messageText.setText(result);
        holder.timeText.setText(operation.getTime());
        holder.userText.setText(operation.getOperator());

        // The listener is replaced each time the row is bound, so a recycled row acts on the
        // operation it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(operation.getAction() == MeetingOperationBean.MeetingOperationAction.MODEL.getValue()){
                    final String result = operation.getResult();
                    String path = ConferenceManager.getInstance().resolveFilePath(result);
                    // The model opens only when resolveFilePath returns a path to an existing
                    // regular file; otherwise an error message is shown.
                    if (path != null && new File(path).isFile() && new File(path).exists()) {
                        HomeActivity.launchViewer(context, path);
                        SApplication.getInstance().isFirstLaunch = true;
                    } else {
                        UIHelper.showLongMessage(parent.getContext().getResources().getString(R.string.operationerrormsg));
                    }
                }else if(operation.getAction() == MeetingOperationBean.MeetingOperationAction.VIEW.getValue()){
                    //查询到的是视图和场景的主键
                    final String result = operation.getResult();

                    // The text before the first '_' names the folder under historyDir.
                    String viewSceneName = result.substring(0, result.indexOf("_"));
                    String path = ConferenceManager.getInstance().historyDir + viewSceneName + "/" + result;
                    try {
                        String operateTime = operation.getTime();
                        // The scene name lies between the first '_' and the character just before
                        // the operation's time inside the result. Example: result "s_model_10"
                        // with time "10" gives substring(2, 7), which is "model". If the result
                        // does not contain the time, the end index falls below the start and the
                        // exception is caught below.
                        String sceneName = result.substring(result.indexOf("_") + 1, result.indexOf(operateTime) - 1);
                        String findPath = ConferenceManager.getInstance().resolveFilePath(sceneName);
                        if (findPath != null && new File(findPath).isFile() && new File(findPath).exists()) {
                            HomeActivity.launchViewer(context, findPath);
                            pendingViewName = result;
                            SApplication.getInstance().isFirstLaunch = true;
                        } else {
                            UIHelper.showLongMessage(parent.getContext().getResources().getString(R.string.operationerrormsg));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }else if(operation.getAction() == MeetingOperationBean.MeetingOperationAction.IMAGE.getValue()){

                    //查询到的是图片的主键
                    final String result = operation.getResult();

                    String viewSceneName = result.substring(0, result.indexOf("_"));
                    String path = ConferenceManager.getInstance().historyDir + viewSceneName + "/" + result;

                    // Only an image file that exists and is non-empty is opened.
                    if( new File(path).exists() && new File(path).length() > 0){
                        Intent intent = new Intent(context, ShowImgActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
                        // context that is not an Activity, and the adapter's context may be one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("imgPath", path);
                        context.startActivity(intent);
                    }else {
                        UIHelper.showLongMessage(parent.getContext().getResources().getString(R.string.operationerrormsg));
                    }


                }else if(operation.getAction() == MeetingOperationBean.MeetingOperationAction.ATTACHMENT.getValue()){

                }else if(operation.getAction() == MeetingOperationBean.MeetingOperationAction.CHAT.getValue()){

                }
            }
        });
        return convertView;
    }

    /**
     * Caches a row's views so that getView skips findViewById on recycled rows.
     */
    static class ViewHolder {
        public TextView titleText;
        public TextView messageText;
        public TextView timeText;
        public ImageView imageView;
        public TextView userText;
        TextView modeText;
    }
}
