// Stand-in for the engine (com.hg.android): root object of the engine's classes.
package com.hg.android.CoreTypes;

public class NSObject {
    public NSObject() {
    }
}
