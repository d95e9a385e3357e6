/*
 * Shows a grid of five child-device kinds for a gateway device received in the "JadeDevice" extra.
 * Tapping a tile writes an 11-byte binary command chosen by the tile's position to that device,
 * then opens SearchChildsDeciceActivity with the same device and finishes this screen. The grid
 * draws its tiles from two parallel resource arrays indexed by position.
 */
package com.syneria.application.activity.add;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syneria.application.R;
import com.syneria.application.activity.BaseActivity;
import com.syneria.application.activity.device.SearchChildsDeciceActivity;
import com.syneria.application.bean.JadeWifiDevice;

import java.util.concurrent.ConcurrentHashMap;

public class ChooseChildsTypeActivity extends BaseActivity implements View.OnClickListener {

    private TextView back;
    private GridView gd_type;
    /**
     * Taken from the intent and handed on unchanged; sendCommend dereferences it, so the caller
     * must supply it.
     */
    private JadeWifiDevice jadeWifiDevice;


    /**
     * Parallel to name: index i gives a tile's icon and name[i] its label, so both arrays need the
     * same length and order; getCount uses this one.
     */
    private static int[] image = {R.drawable.item_remot,
            R.drawable.item_menci,
            R.drawable.item_hongwai,
            R.drawable.item_qigan,
            R.drawable.item_yangan};

    private static int[] name = {R.string.sbykq,
            R.string.mckg,
            R.string.rtgyq,
            R.string.qtcgq,
            R.string.ywcgq};


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        setContentView(R.layout.activity_choose_type);
        jadeWifiDevice = getIntent().getParcelableExtra("JadeDevice");
        back = (TextView) findViewById(R.id.back);
        gd_type = (GridView) findViewById(R.id.gd_type);
        back.setOnClickListener(this);

        gd_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The command is written before leaving, to the device this screen was opened
                // with.
                sendCommend(position);
                Intent intent = new Intent(ChooseChildsTypeActivity.this, SearchChildsDeciceActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("JadeDevice", jadeWifiDevice);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                finish();
            }
        });

        // getItem and getItemId return placeholders because the click handler works from the
        // position alone.
        gd_type.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return image.length;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                // Recycled tiles reuse the Holder stored in their tag, so each tile view is
                // inflated and looked up only once.
                if(convertView == null){
                    convertView = View.inflate(ChooseChildsTypeActivity.this, R.layout.item_search_childs, null);
                    convertView.setBackgroundResource(R.drawable.ll_press);
                    holder = new Holder();
                    holder.iv_item_childs = (ImageView) convertView.findViewById(R.id.iv_item_childs);
                    holder.tv_item_childs = (TextView) convertView.findViewById(R.id.tv_item_childs);
                    convertView.setTag(holder);
                }else{
                    holder = (Holder) convertView.getTag();
                }
                holder.iv_item_childs.setImageResource(image[position]);
                holder.tv_item_childs.setText(getString(name[position]));
                return convertView;
            }
        });
    }


    private class Holder {
        ImageView iv_item_childs;
        TextView tv_item_childs;
    }


    /**
     * Copies a fixed 11-byte frame and overwrites only its last two bytes according to the grid
     * position; for example position 2 ends the frame with 0x0D, 0x00. A position with no case
     * leaves those two bytes at 0x00.
     */
    public void sendCommend(int position) {
        //尾号控制

        byte[] input = {0x0D, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0x00, (byte) 0x00};
        //最后两个

        switch (position) {
            case 0:
                input[input.length - 2] = 0x15;
                input[input.length - 1] = 0x01;
                break;
            case 1:
                input[input.length - 2] = 0x15;
                input[input.length - 1] = 0x00;
                break;
            case 2:
                input[input.length - 2] = 0x0D;
                input[input.length - 1] = 0x00;
                break;
            case 3:
                input[input.length - 2] = 0x2B;
                input[input.length - 1] = 0x00;
                break;
            case 4:
                input[input.length - 2] = 0x28;
                input[input.length - 1] = 0x00;
                break;
            case 5:
                input[input.length - 2] = 0x15;
                input[input.length - 1] = 0x01;
                break;
            case 6:
                input[input.length - 2] = 0x15;
                input[input.length - 1] = 0x01;
                break;
        }
        // The bytes go under the key "binary" in the map that GizWifiDevice.write sends to the
        // device.
        ConcurrentHashMap<String, Object> dataMap = new ConcurrentHashMap<String, Object>();
        dataMap.put("binary", input);
        jadeWifiDevice.getGizWifiDevice().write(dataMap, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回 关闭当前页面
            case R.id.back:
                // Closes the screen with the reverse transition.
                finish();
                overridePendingTransition(R.anim.anim_back_in, R.anim.anim_back_out);
                break;
        }
    }
}
