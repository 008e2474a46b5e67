// Stand-in for the game runtime's main activity (the host, not rebuilt): only the members that
// the extension calls.
package Runtime;

import Application.CRunApp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class MMFRuntime extends Activity
{
    public static MMFRuntime inst;
    public static boolean GPGObject;
    public static boolean isDebuggable;

    public CRunApp app = new CRunApp();
    public View mainView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inst = this;
        mainView = new View(this);
        setContentView(mainView);
    }

    public int getStringResourceByName(String name) {
        return getResources().getIdentifier(name, "string", getPackageName());
    }
}
