// Stand-in for the game runtime's object that hosts an extension (the host, not rebuilt): it
// keeps the pushed condition codes in order for the runtime to ask condition() about, and hands
// out the expression parameters that the runtime set.
package Objects;

import Expressions.CValue;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class CExtension
{
    public final List<Integer> pushedEvents = new ArrayList<>();
    public final ArrayDeque<CValue> expParams = new ArrayDeque<>();
    public short[] imageList;

    public void loadImageList(short[] images) {
        imageList = images;
    }

    public void pushEvent(int code, int param) {
        pushedEvents.add(code);
    }

    public void activityEvent(int code, int param) {
        pushedEvents.add(code);
    }

    public CValue getExpParam() {
        return expParams.poll();
    }
}
