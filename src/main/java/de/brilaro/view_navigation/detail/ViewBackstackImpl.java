package de.brilaro.view_navigation.detail;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import de.brilaro.view_navigation.IViewBackstack;

/**
 * The backstack of a navigation: the views navigated away from, oldest first, each as a
 * {@link Node}. It is saved into and restored from a Bundle with the activity's state.
 */
public class ViewBackstackImpl implements IViewBackstack {
	private static final String KEY_NODES = "nodes";

	private final List<Object> mNodes = new ArrayList<>();

	@Override
	public List<Object> nodes() {
		return mNodes;
	}

	public Bundle saveState() {
		Bundle b = new Bundle();
		ArrayList<Node> nodes = new ArrayList<>();
		for (Object o : mNodes) {
			nodes.add((Node) o);
		}
		b.putParcelableArrayList(KEY_NODES, nodes);
		return b;
	}

	/**
	 * Replaces the nodes by the saved ones; a null bundle leaves the backstack empty.
	 */
	public void restoreState(Bundle state) {
		mNodes.clear();
		if (state == null) {
			return;
		}
		state.setClassLoader(Node.class.getClassLoader());
		ArrayList<Node> nodes = state.getParcelableArrayList(KEY_NODES);
		if (nodes != null) {
			mNodes.addAll(nodes);
		}
	}

	/**
	 * A view on the backstack: its class, id and saved view state (of the view and its children,
	 * by id). While the process lives, the view itself is kept and given back as it was; a node
	 * read from a parcel makes a new view of the class (through its (Context) or
	 * (Context, AttributeSet) constructor) and restores the state into it.
	 */
	public static class Node implements Parcelable {
		private final String mClassName;
		private final int mId;
		private final SparseArray<Parcelable> mState;
		private transient View mView;

		public Node(View view) {
			mClassName = view.getClass().getName();
			mId = view.getId();
			mState = new SparseArray<>();
			view.saveHierarchyState(mState);
			mView = view;
		}

		@SuppressWarnings("unchecked")
		protected Node(Parcel in) {
			mClassName = in.readString();
			mId = in.readInt();
			mState = (SparseArray<Parcelable>) (SparseArray<?>) in.readSparseArray(Node.class.getClassLoader());
		}

		/**
		 * The view of this node, or null when its class can't be made.
		 */
		public View recreateView(Context context) {
			if (mView != null && mView.getParent() == null) {
				View v = mView;
				mView = null;
				return v;
			}
			View view;
			try {
				Class<?> cls = Class.forName(mClassName, true, context.getClassLoader());
				try {
					view = (View) cls.getConstructor(Context.class).newInstance(context);
				} catch (NoSuchMethodException e) {
					view = (View) cls.getConstructor(Context.class, AttributeSet.class).newInstance(context, null);
				}
			} catch (ReflectiveOperationException | ClassCastException e) {
				org.slf4j.LoggerFactory.getLogger(Node.class).error("can't recreate view " + mClassName, e);
				return null;
			}
			view.setId(mId);
			if (mState != null) {
				view.restoreHierarchyState(mState);
			}
			return view;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(mClassName);
			dest.writeInt(mId);
			@SuppressWarnings("unchecked")
			SparseArray<Object> state = (SparseArray<Object>) (SparseArray<?>) mState;
			dest.writeSparseArray(state);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Creator<Node> CREATOR = new Creator<Node>() {
			@Override
			public Node createFromParcel(Parcel in) {
				return new Node(in);
			}

			@Override
			public Node[] newArray(int size) {
				return new Node[size];
			}
		};
	}
}
