/*
 * Shows Bluetooth devices as list rows, each with a bond-status icon, a name/address label and a
 * pair or unpair button. The constructors cast the context to OnPairingRequest, so the hosting
 * context must implement it. A click on the button calls that callback first, then asks
 * BluetoothHelper to pair or unpair the device, and then shows a toast. When the adapter is built
 * as a paired list, each row also marks the device whose address is saved as the default in
 * MediComPrefs, and tapping a row makes it the new default.
 */
package com.landero.medicom.adapters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.landero.medicom.R;
import com.landero.medicom.connect.BluetoothHelper;
import com.landero.medicom.util.MediComPrefs;

import java.util.ArrayList;

public class BluetoothDeviceAdapter extends ArrayAdapter<BluetoothDevice> {

    private static final String TAG = BluetoothDeviceAdapter.class.getSimpleName();

    Context context;
    /**
     * Set only by the three-argument constructor; when true, rows show the default-device marker
     * and a row tap chooses the default device.
     */
    boolean isPairedList = false;
    /**
     * Taken from the context by a cast, so a context that does not implement OnPairingRequest
     * makes the constructor throw ClassCastException.
     */
    OnPairingRequest callback;

    public interface OnPairingRequest {
        void pair();
        void unPair();
    }

    public BluetoothDeviceAdapter(Context ctx, int res){
        // Starts with an empty list of its own; getView always inflates bluetooth_device_item.
        this(ctx, new ArrayList<BluetoothDevice>());
    }

    ArrayList<BluetoothDevice> items;

    public BluetoothDeviceAdapter(Context ctx, ArrayList<BluetoothDevice> items){
        super(ctx, R.layout.bluetooth_device_item, items);
        context=ctx;
        this.items=items;
        callback = (OnPairingRequest)ctx;
    }

    public BluetoothDeviceAdapter(Context ctx, ArrayList<BluetoothDevice> items, boolean isPairedList){
        super(ctx, R.layout.bluetooth_device_item, items);
        context=ctx;
        this.items=items;
        callback = (OnPairingRequest)ctx;
        this.isPairedList = isPairedList;
    }

    public ArrayList<BluetoothDevice> getItems(){
        return this.items;
    }

    /**
     * Reads the list kept in items directly, so an out-of-range pos throws
     * IndexOutOfBoundsException.
     */
    public BluetoothDevice getItem(int pos){
        return items.get(pos);
    }

    private static class ViewHolder {
        ImageView imgStatus;
        ImageView imgDefault;
        TextView txtName;
        Button btnPair;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A recycled view is reused only if it carries a ViewHolder tag; otherwise a new row is
        // inflated and tagged.
        if(convertView!=null && convertView.getTag()!=null){
            holder=(ViewHolder)convertView.getTag();
        } else {
            LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView=inflater.inflate(R.layout.bluetooth_device_item, null);

            holder=new ViewHolder();

            holder.imgDefault = (ImageView)convertView.findViewById(R.id.imgDefault);
            holder.imgStatus = (ImageView)convertView.findViewById(R.id.imgStatus);
            holder.txtName = (TextView)convertView.findViewById(R.id.txtDeviceName);
            holder.btnPair = (Button)convertView.findViewById(R.id.btnPair);

            convertView.setTag(holder);
        }

        final BluetoothDevice info=getItem(position);

        // Bonded devices get the Bluetooth icon and the unpair label; every other state gets the
        // disabled icon, the pair label and the solid primary button background.
        if (info.getBondState() == BluetoothDevice.BOND_BONDED){
            holder.imgStatus.setImageResource(R.drawable.ic_bluetooth_black_48dp);
            holder.btnPair.setText(R.string.unpair);
        } else {
            holder.imgStatus.setImageResource(R.drawable.ic_bluetooth_disabled_black_48dp);
            holder.btnPair.setText(R.string.pair);
            holder.btnPair.setBackgroundResource(R.drawable.rounded_button_primary_solid);
        }

        if (isPairedList) {
            // INVISIBLE rather than GONE, so the marker keeps its space and row layouts line up
            // whether or not the device is the default.
            holder.imgDefault.setVisibility(((info.getAddress().equals(MediComPrefs.getPreferences().getDefaultBluetoothAddress())) ? View.VISIBLE : View.INVISIBLE));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves this device's address as the default, then redraws all rows so the
                    // marker moves to the tapped device.
                    MediComPrefs.getPreferences().setDefaultBluetoothAddress(info.getAddress());
                    BluetoothDeviceAdapter.this.notifyDataSetChanged();
                }
            });
        }

        // A named device shows its name on the first line and its address on the second; a device
        // with a null name shows only the address.
        String devInfo = info.getName() != null ? (info.getName() + "\n") : "";
        devInfo += info.getAddress();
        holder.txtName.setText(devInfo);

        holder.btnPair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only BOND_NONE leads to pairing; any other state, BOND_BONDING included, takes
                // the unpair branch. If the callback or the helper throws, the exception is logged
                // and no toast is shown.
                if (info.getBondState() == BluetoothDevice.BOND_NONE){
                    try {
                        callback.pair();
                        BluetoothHelper.getInstance(context).pair(info);
                        Toast.makeText(context, String.format(context.getString(R.string.pairing_started_placeholder), info.getName()), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Log.e(TAG, "exception raised");
                        e.printStackTrace();
                    }
                } else {
                    try {
                        callback.unPair();
                        BluetoothHelper.getInstance(context).unpair(info);
                        Toast.makeText(context, String.format(context.getString(R.string.unpairing_started_placeholder), info.getName()), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Log.e(TAG, "exception raised");
                        e.printStackTrace();
                    }
                }
            }
        });
        return convertView;
    }
}
