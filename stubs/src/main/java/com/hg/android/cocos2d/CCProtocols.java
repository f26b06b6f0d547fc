// Stand-in for the engine (com.hg.android): cocos2d's node protocols.
package com.hg.android.cocos2d;

import com.hg.android.cocos2d.CCTypes.ccColor3B;

public class CCProtocols {

    public interface CCRGBAProtocol {
        ccColor3B color();

        int opacity();

        void setColor(ccColor3B c);

        void setColor(int r, int g, int b);

        void setOpacity(int o);

        void setOpacityModifyRGB(boolean b);
    }

    public interface CCLabelProtocol {
        void setString(String s);
    }
}
