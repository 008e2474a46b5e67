// Stand-in for the game runtime's expression value (the host, not rebuilt): an int, a double or
// a string.
package Expressions;

public class CValue
{
    private Object value = 0;

    public void forceInt(int v) { value = v; }
    public void forceDouble(double v) { value = v; }
    public void forceString(String s) { value = s; }
    public int getInt() { return ((Number) value).intValue(); }
    public double getDouble() { return ((Number) value).doubleValue(); }
    public String getString() { return (String) value; }
}
