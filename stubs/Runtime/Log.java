// Stand-in for the game runtime's logger (the host, not rebuilt).
package Runtime;

public class Log
{
    public static void Log(String message) {
        android.util.Log.d("MMFRuntime", String.valueOf(message));
    }
}
