/*
 * Shows a list of daily forecasts, one row per Weather stored in a map under the keys "1", "2" and
 * so on. Row i reads key i+1, writes the date line and the day and night descriptions, and picks
 * an icon by searching both weather texts for keywords. Rows are recycled through a ViewHolder
 * kept in each view's tag. The context must be an Activity because getView inflates through it.
 */
package com.syvovan.alarm.weather;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovan.alarm.R;

import java.util.HashMap;

public class Day7Adapter extends BaseAdapter {

	String TAG = "myself";
	 HashMap weatherMap ;
	 private int selectItem = -1;//当前选的行
	 Context mContext;
	public Day7Adapter(Context context,HashMap weatherMap) {
	 
		this.weatherMap = weatherMap;
		mContext = context;
	}

	@Override
	public int getCount() {
		int i =0;
		if(weatherMap == null){
			i = 0;
		}else{
			i = weatherMap.size();
		}
		Log.d(TAG,"weatherMap.size:"+i);
		return i;
	}

	@Override
	public Object getItem(int i) {
		// Position 0 maps to key "1", so the map needs consecutive keys from 1 up to its size.
		return weatherMap.get((i+1)+"");
	}

	@Override
	public long getItemId(int i) {
		return i;
	}
	public final class ViewHolder {
		public TextView textviewStationId;
		public TextView textviewStationName;
		public ImageView logoImage;
		
	}
	public void setSelectItem(int i){
		selectItem = i;
	}
	@Override
	public View getView(int i, View v, ViewGroup viewgroup) {
		ViewHolder holder;
		 
		// A recycled view already carries its ViewHolder, so findViewById runs only when a row is
		// first inflated.
		if (v != null) {
			holder = (ViewHolder) v.getTag();
		} else {
			v = ((Activity)mContext).getLayoutInflater().inflate(R.layout.week_weather_listitem, null);
			holder = new ViewHolder();
			holder.textviewStationId = (TextView) v
					.findViewById(R.id.textviewStationId);
			holder.textviewStationName = ( TextView) v
					.findViewById(R.id.textviewStationName);	
			holder.logoImage = ( ImageView) v
					.findViewById(R.id.weather_type_logo);	
			v.setTag(holder);
		}
		 
		Weather weather  = (Weather)weatherMap.get((i+1)+"");
		String resultToday = "";
		resultToday = resultToday + weather.date;
		resultToday = resultToday + "," + weather.chinaDate;
		holder.textviewStationId.setText(resultToday+"  ");
		resultToday = "";
		// A part is shown only when its weather text has 1 to 29 characters, so an empty or overly
		// long text drops that whole line, including its temperature and wind.
		if(weather.dayWeather.length()>0&&weather.dayWeather.length()<30){
			resultToday = resultToday + "白天:" + weather.dayWeather;
			resultToday = resultToday + " 温度:" + weather.dayTemperature;
			resultToday = resultToday + " 风向:" + weather.dayWindOrient;
			resultToday = resultToday + " 风力:" + weather.dayWindStrong;
		}
		if(weather.nightWeather.length()>0&&weather.nightWeather.length()<30){
			resultToday = resultToday + "\n" + "夜间:" + weather.nightWeather;
			resultToday = resultToday + " 温度:" + weather.nightTemperature;
			resultToday = resultToday + " 风向:" + weather.nightWindOrient;
			resultToday = resultToday + " 风力:" + weather.nightWindStrong;
		}
		// The first match wins and both texts are searched together. A day text with 雪 shows the
		// snow icon even if the night says 晴, and 雷阵雨 is tested before 雨 because it contains that
		// character.
		if (weather.dayWeather.indexOf("雪") >= 0
				|| weather.nightWeather.indexOf("雪") >= 0) {
			holder.logoImage.setImageResource(R.drawable.xue);
		} else if (weather.dayWeather.indexOf("雷阵雨") >= 0
				|| weather.nightWeather.indexOf("雷阵雨") >= 0) {
			holder.logoImage.setImageResource(R.drawable.leizhenyu);
		} else if (weather.dayWeather.indexOf("雨") >= 0
				|| weather.nightWeather.indexOf("雨") >= 0) {
			holder.logoImage.setImageResource(R.drawable.xiaoyu);
		} else if (weather.dayWeather.indexOf("雾") >= 0
				|| weather.nightWeather.indexOf("雾") >= 0) {
			holder.logoImage.setImageResource(R.drawable.wu);
		} else if (weather.dayWeather.indexOf("多云") >= 0
				|| weather.nightWeather.indexOf("多云") >= 0) {
			holder.logoImage.setImageResource(R.drawable.cloudy);
		} else if (weather.dayWeather.indexOf("晴") >= 0
				|| weather.nightWeather.indexOf("晴") >= 0) {
			holder.logoImage.setImageResource(R.drawable.qing);
		} else if (weather.dayWeather.indexOf("沙尘") >= 0
				|| weather.nightWeather.indexOf("沙尘") >= 0) {
			holder.logoImage.setImageResource(R.drawable.shachen);
		} else {
			holder.logoImage.setImageResource(R.drawable.other);
		}
		holder.textviewStationName.setText(resultToday);
	 
		
		return v;
	}
}
