// Stand-in for the game runtime's application (the host, not rebuilt): its header options.
package Application;

public class CRunApp
{
    public int hdr2Options;
}
