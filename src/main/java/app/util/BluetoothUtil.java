/*
 * Two static checks to run before Bluetooth work: whether the app holds the permissions that
 * scanning and connecting need, and whether the adapter is switched on.
 */
package app.util;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class BluetoothUtil
{


    //检查定位权限,检查蓝牙连接权限、扫描权限
    public static boolean hasRequiredPermissions(Context context)
    {
        boolean result = false;

        // Coarse and fine location are both required on every Android version. If either is
        // missing, the method returns false.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {

            // From Android 12 (API 31) on, scanning and connecting also need the BLUETOOTH_SCAN
            // and BLUETOOTH_CONNECT runtime permissions. Below that version the location pair
            // alone is enough.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED)
                    result = true;
            } else
            {
                result = true;
            }
        }

        return result;
    }

    //检查蓝牙是否打开
    public static boolean isBluetoothEnabled(Context context)
    {
        BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter != null)
        {
            return mBluetoothAdapter.isEnabled();
        }
        // A device that reports no adapter counts as enabled here, so the method returns true
        // rather than false.
        return true;
    }

}
