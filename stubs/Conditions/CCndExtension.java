// Stand-in for the game runtime's CCndExtension (the host, not rebuilt): nothing of it is read.
package Conditions;

public class CCndExtension
{
}
