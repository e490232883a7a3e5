/*
 * Records and replays switching walk-through mode on or off, together with a camera state string.
 * The factory stores a boolean and the camera string. On replay, onHandler calls closeBirdeye and
 * closeFixedPointRotate in both cases before setting the mode, then applies the recorded camera
 * state.
 */
package ht.svbase.macro;

import ht.svbase.natives.ViewNatives;
import ht.svbase.views.SView;
import ht.svbase.walkthrough.WalkThroughManager;

import org.json.JSONException;
import org.json.JSONObject;

public class WalkThroughMacro extends Macro {
    public static final String NAME = "WalkThroughMacro";
    public static final String WALKTHROUGHSTATE = "WalkThroughState";
    public static final String CAMERASTATE = "CameraState";

    public WalkThroughMacro(SView sView) {
        super(sView);

        setName(NAME);
    }

    @Override
    public boolean onHandler() {
        boolean bRet = false;

        String params = this.getParameters();

        SView sView = getSView();

        WalkThroughManager walkThroughManager = sView.getWalkThroughManager();

        try {
            JSONObject jsonObject = new JSONObject(params);
            // optBoolean yields false when the key is missing, which takes the second branch.
            boolean walkThroughState = jsonObject.optBoolean(WALKTHROUGHSTATE);

            if (walkThroughState) {
                walkThroughManager.closeBirdeye();
                walkThroughManager.closeFixedPointRotate();

                // True maps to mode 0 and false to mode 1. The current up direction is read and
                // written back, and then the first-person camera is enabled.
                sView.setWalkThrough(0);
                int upDirection = walkThroughManager.getUpDirection();
                walkThroughManager.setUpDirection(upDirection);
                walkThroughManager.setOpenFirstPersionCamera(true);

            } else {
                walkThroughManager.closeBirdeye();
                walkThroughManager.closeFixedPointRotate();

                sView.setWalkThrough(1);
                ViewNatives.setDefaultView(6, sView.getNativeViewID());
            }

            // The camera state is applied last in both branches, after the mode and default-view
            // changes, so the recorded camera is the final state set. A missing key gives an empty
            // string.
            String cameraState = jsonObject.optString(CAMERASTATE);
            ViewNatives.setCameraStates(cameraState, sView.getNativeViewID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bRet;
    }

    public static WalkThroughMacro setWalkThrough(SView sView, boolean walkThroughState, String cameraState) {
        WalkThroughMacro walkThroughMacro = null;

        if (sView != null) {
            walkThroughMacro = new WalkThroughMacro(sView);

            JSONObject dataJSON = new JSONObject();

            try {
                dataJSON.put(WALKTHROUGHSTATE, walkThroughState);
                dataJSON.put(CAMERASTATE, cameraState);

                walkThroughMacro.setParameters(dataJSON.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The description label follows the recorded state, so on and off macros are told
            // apart.
            walkThroughMacro.setDescription(walkThroughState ? DIS_WALKTHROUGH : DIS_WALKTHROUGHCANCEL);
        }

        return walkThroughMacro;
    }

}
