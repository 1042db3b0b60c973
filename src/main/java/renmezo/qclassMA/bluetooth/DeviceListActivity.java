package renmezo.qclassMA.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lista os dispositivos Bluetooth pareados; o escolhido volta no resultado, em EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends Activity {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Dispositivos pareados");
        final List<BluetoothDevice> dispositivos = new ArrayList<>();
        List<String> nomes = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            for (BluetoothDevice dv : adapter.getBondedDevices()) {
                dispositivos.add(dv);
                nomes.add(dv.getName() + "\n" + dv.getAddress());
            }
        }
        ListView lista = new ListView(this);
        lista.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, nomes));
        lista.setOnItemClickListener((parent, view, position, id) -> {
            setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_ADDRESS, dispositivos.get(position).getAddress()));
            finish();
        });
        setContentView(lista);
    }
}
