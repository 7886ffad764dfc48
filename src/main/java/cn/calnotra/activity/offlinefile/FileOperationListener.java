/*
 * Callback through which CloudLayout reports selection changes and started downloads to its host.
 */
package cn.calnotra.activity.offlinefile;

public abstract interface FileOperationListener
{
  public abstract void fileSelect(boolean isOrigin);
  public abstract void fileDownLoad();
}
