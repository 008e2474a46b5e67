// Stand-in for the game runtime's CCreateObjectInfo (the host, not rebuilt): nothing of it is read.
package RunLoop;

public class CCreateObjectInfo
{
}
