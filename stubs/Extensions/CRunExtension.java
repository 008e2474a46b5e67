// Stand-in for the game runtime's extension base class (the host, not rebuilt): the runtime sets
// ho and calls these methods; an extension overrides the ones it needs.
package Extensions;

import Actions.CActExtension;
import Conditions.CCndExtension;
import Expressions.CValue;
import Objects.CExtension;
import RunLoop.CCreateObjectInfo;
import Services.CBinaryFile;

import android.content.Intent;

public class CRunExtension
{
    public CExtension ho;

    public boolean createRunObject(CBinaryFile file, CCreateObjectInfo cob, int version) { return false; }
    public void destroyRunObject(boolean bFast) { }
    public int handleRunObject() { return 0; }
    public void continueRunObject() { }
    public void pauseRunObject() { }
    public void onActivityResult(int requestCode, int resultCode, Intent intent) { }
    public int getNumberOfConditions() { return 0; }
    public boolean condition(int num, CCndExtension cnd) { return false; }
    public void action(int num, CActExtension act) { }
    public CValue expression(int num) { return null; }
}
