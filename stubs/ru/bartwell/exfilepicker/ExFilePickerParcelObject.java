/*
 * Stand-in for the file picker library's 1.x result object (Maven Central serves only 2.x, whose
 * classes differ): the picked files' folder, with a trailing separator, and their names.
 */
package ru.bartwell.exfilepicker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ExFilePickerParcelObject implements Parcelable {
	public String path;
	public ArrayList<String> names;
	public int count;

	public ExFilePickerParcelObject(String path, ArrayList<String> names, int count) {
		this.path = path;
		this.names = names;
		this.count = count;
	}

	private ExFilePickerParcelObject(Parcel in) {
		this(in.readString(), in.createStringArrayList(), in.readInt());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(path);
		out.writeStringList(names);
		out.writeInt(count);
	}

	public static final Creator<ExFilePickerParcelObject> CREATOR = new Creator<ExFilePickerParcelObject>() {
		@Override
		public ExFilePickerParcelObject createFromParcel(Parcel in) {
			return new ExFilePickerParcelObject(in);
		}

		@Override
		public ExFilePickerParcelObject[] newArray(int size) {
			return new ExFilePickerParcelObject[size];
		}
	};
}
