// Stand-in for the game runtime's CActExtension (the host, not rebuilt): nothing of it is read.
package Actions;

public class CActExtension
{
}
