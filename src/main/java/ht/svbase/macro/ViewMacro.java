/*
 * Records view changes as JSON macros and replays them. The static factories write an Operator
 * plus its arguments, and onHandler parses them and calls the matching private handler, which acts
 * on the view's perspective or on its model-view manager. Handlers cover setting a perspective,
 * restoring the view, and switching, creating, deleting and renaming model views, each found by
 * integer ID. After any operator that parses, the view's refresh listener receives the raw
 * parameter string.
 */
package ht.svbase.macro;

import ht.svbase.model.SModelView;
import ht.svbase.model.SModelViewType;
import ht.svbase.natives.ViewNatives;
import ht.svbase.views.SView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ViewMacro
 */
public class ViewMacro extends Macro {
    public static final String NAME = "View";
    public static final String OPERATOR = "Operator";
    public static final String SET_VIEW = "SetView";
    public static final String VIEW_TYPE = "Type";//视图类型
    public static final String INDEX = "Index";//单独页面显示需要
    public static final String RESTOREVIEW = "RestoreView";
    public static final String MODLEVIEWID = "ModelViewId";
    public static final String VIEWNAME = "ModelViewName";
    public static final String CHANGE_VIEW = "ChangeView";
    public static final String CREATE_VIEW = "CreateView";
    public static final String DELETE_VIEW = "DeleteView";
    public static final String RENAME_VIEW = "RenameView";

    /**
     * Copied from the view at construction time; setView reads the view's current listener instead
     * of this field.
     */
    public ViewMacroListener viewMacroListener = null;

    public ViewMacro(SView sView) {
        super(sView);
        setName(NAME);

        if (sView.getViewMacroListener() != null) {
            this.viewMacroListener = sView.getViewMacroListener();
        }
    }

    /**
     * Description:
     * 重写onHandler方法，实现宏处理
     */
    @Override
    public boolean onHandler() {
        boolean bRet = false;

        String parameters = this.getParameters();

        SView sView = getSView();

        try {
            // A parse error, or a getInt failure inside setView, skips the refresh callback and
            // leaves the result false.
            JSONObject jsonObject = new JSONObject(parameters);
            String operator = jsonObject.optString(OPERATOR);

            if (operator.equals(SET_VIEW)) {
                setView(sView, jsonObject);
            } else if (operator.equals(RESTOREVIEW)) {
                restoreView(sView);
            } else if (operator.equals(CHANGE_VIEW)) {
                changeView(sView, jsonObject);
            } else if (operator.equals(CREATE_VIEW)) {
                createView(sView, jsonObject);
            } else if(operator.equals(DELETE_VIEW)){
                deleteView(sView, jsonObject);
            } else if(operator.equals(RENAME_VIEW)){
                renameView(sView, jsonObject);
            }

            // Called for every parsed macro, including operators that match no branch, and it
            // receives the raw JSON text rather than the parsed object.
            if (sView.refreshListener != null) {
                sView.refreshListener.onRefresh(parameters);
            }

            bRet = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bRet;
    }

    /**
     * Description:
     * 设置视图
     *
     * @param jsonObject 包含各种视图的名字，及索引
     */
    private void setView(SView sView, JSONObject jsonObject) throws JSONException {
        // Both keys are required here: getInt throws when Type or Index is missing, unlike the
        // optInt lookups in the other handlers.
        int perspective = jsonObject.getInt(VIEW_TYPE);
        int index = jsonObject.getInt(INDEX);
        sView.setPerspective(perspective);

        // An index of -1, as written by the two-argument factory, means no separate page, so the
        // callback is skipped.
        if (sView.getViewMacroListener() != null && index != -1) {
            //单独页面显示需要此回调
            sView.getViewMacroListener().onSetView(perspective, index);
        }

        sView.refresh();
    }

    /**
     * 还原视图
     */
    private void restoreView(SView sView) throws JSONException {
        sView.restoreView();
    }

    /**
     * 视图切换
     *
     * @param sView
     * @param jsonObject
     * @throws JSONException
     */
    private void changeView(SView sView, JSONObject jsonObject) throws JSONException {
        // optInt returns 0 for a missing ID. The first model view with the matching ID becomes
        // current; if none matches, the current view is unchanged.
        int modelViewId = jsonObject.optInt(MODLEVIEWID);
        for (SModelView curModelView : sView.getModelViewManger().getModelViewList()) {
            if (curModelView.getID() == modelViewId) {
                sView.getModelViewManger().setCurrentModelView(curModelView);
                break;
            }
        }
    }

    /**
     * 视图新建
     *
     * @param sView
     * @param jsonObject
     */
    private void createView(SView sView, JSONObject jsonObject) {
        String modelViewName = jsonObject.optString(VIEWNAME);
        int id = jsonObject.optInt(MODLEVIEWID);
        // The manager assigns its own ID on create. The native view is then re-keyed from that ID
        // to the recorded one, and the Java object is updated to match, so replay reproduces the
        // recorded ID. Only after that is the view added and made current.
        SModelView modelView = sView.getModelViewManger().create(SModelViewType.UserView.getValue(), modelViewName);
        ViewNatives.resetViewID(modelView.getID(),id,sView.getNativeViewID());
        modelView.setId(id);
        modelView.update();
        sView.getModelViewManger().add(modelView);
        sView.getModelViewManger().setCurrentModelView(modelView);
    }

    /**
     * 视图删除
     *
     * @param sView
     * @param jsonObject
     */
    private void deleteView(SView sView, JSONObject jsonObject) {
        // Deletes the first model view with this ID; an unknown ID deletes nothing.
        int id = jsonObject.optInt(MODLEVIEWID);

        for (SModelView modelView : sView.getModelViewManger().getModelViewList()) {
            if (modelView.getID() == id) {
                sView.getModelViewManger().delete(modelView);
                break;
            }
        }

    }

    /**
     * 重命名视图
     *
     * @param sView
     * @param jsonObject
     */
    private void renameView(SView sView, JSONObject jsonObject) {
        String viewName = jsonObject.optString(VIEWNAME);
        int id = jsonObject.optInt(MODLEVIEWID);

        // Only the Java model view's name is set here.
        for (SModelView modelView : sView.getModelViewManger().getModelViewList()) {
            if (modelView.getID() == id) {
                modelView.setName(viewName);
                break;
            }
        }
    }

    /**
     * Description:
     * 创建相关信息
     *
     * @return 若创建成功，则返回当前的宏
     */
    public static ViewMacro create(SView sView, int perspective) {
        // Builds a SetView macro with Index -1, so replay changes the perspective without the
        // separate-page callback.
        ViewMacro viewMacro = null;

        if (sView != null) {
            viewMacro = new ViewMacro(sView);

            JSONObject dataJSON = new JSONObject();

            try {
                dataJSON.put(OPERATOR, SET_VIEW);
                dataJSON.put(INDEX, -1);
                dataJSON.put(VIEW_TYPE, perspective);

                viewMacro.setParameters(dataJSON.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            viewMacro.setDescription(DIS_VIEW);
        }

        return viewMacro;
    }

    /**
     * Like the factory above, but passes the page index through to onSetView on replay.
     */
    public static ViewMacro create(SView sView, int perspective, int index) {
        ViewMacro viewMacro = null;

        if (sView != null) {
            viewMacro = new ViewMacro(sView);

            JSONObject dataJSON = new JSONObject();

            try {
                dataJSON.put(OPERATOR, SET_VIEW);
                dataJSON.put(INDEX, index);
                dataJSON.put(VIEW_TYPE, perspective);

                viewMacro.setParameters(dataJSON.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            viewMacro.setDescription(DIS_VIEW);
        }

        return viewMacro;
    }

    /**
     * RestoreView needs no argument besides the operator.
     */
    public static ViewMacro createRestoreView(SView sView) {
        ViewMacro viewMacro = null;

        if (sView != null) {
            viewMacro = new ViewMacro(sView);

            JSONObject dataJSON = new JSONObject();

            try {
                dataJSON.put(OPERATOR, RESTOREVIEW);

                viewMacro.setParameters(dataJSON.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            viewMacro.setDescription(DIS_RESTORE);
        }

        return viewMacro;
    }

    /**
     * The ID must match a model view that exists when the macro is replayed.
     */
    public static ViewMacro changeModelView(SView sView,int id) {
        ViewMacro viewMacro = null;

        if (sView != null) {
            viewMacro = new ViewMacro(sView);

            JSONObject dataJSON = new JSONObject();

            try {
                dataJSON.put(OPERATOR, CHANGE_VIEW);
                dataJSON.put(MODLEVIEWID, id);

                viewMacro.setParameters(dataJSON.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            viewMacro.setDescription(Macro.DIS_CHANGEVIEW);
        }

        return viewMacro;
    }

    /**
     * The ID is the one the new view should end up with on replay, not the one the manager
     * assigns.
     */
    public static ViewMacro createModelView(SView sView,int id,String name) {
        ViewMacro viewMacro = null;

        if (sView != null) {
            viewMacro = new ViewMacro(sView);

            JSONObject dataJSON = new JSONObject();

            try {
                dataJSON.put(OPERATOR, CREATE_VIEW);
                dataJSON.put(MODLEVIEWID, id);
                dataJSON.put(VIEWNAME, name);


                viewMacro.setParameters(dataJSON.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            viewMacro.setDescription(DIS_CREATEVIEW);
        }

        return viewMacro;
    }

    public static ViewMacro deleteModelView(SView sView,int id){
        ViewMacro viewMacro = null;

        if (sView != null) {
            viewMacro = new ViewMacro(sView);

            JSONObject dataJSON = new JSONObject();

            try {
                dataJSON.put(OPERATOR, DELETE_VIEW);
                dataJSON.put(MODLEVIEWID, id);


                viewMacro.setParameters(dataJSON.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            viewMacro.setDescription(DIS_DELETEVIEW);
        }

        return viewMacro;

    }
    /**
     * str becomes the view's new name on replay.
     */
    public static ViewMacro renameModelView(SView sView, int id, String str){
        ViewMacro viewMacro = null;

        if (sView != null) {
            viewMacro = new ViewMacro(sView);

            JSONObject dataJSON = new JSONObject();

            try {
                dataJSON.put(OPERATOR, RENAME_VIEW);
                dataJSON.put(MODLEVIEWID, id);
                dataJSON.put(VIEWNAME, str);


                viewMacro.setParameters(dataJSON.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            viewMacro.setDescription(DIS_RENAME);
        }

        return viewMacro;

    }



}
