/*
 * Extends SimpleAdapter for a list of HashMap rows whose keys decide what kind of row each one is.
 * SECTION marks a separator, FOOTER a footer, HEADER a header (optionally resized by ZOOMING), and
 * anything else an ordinary cell. getView inflates a new view on each call and binds each from key
 * to its to view by value type. A String becomes text or a thumbnail from a content URI, an
 * Integer becomes text or an image resource, and a Boolean sets visibility. isEnabled makes
 * separators, footers and plain headers unclickable, and removeSections drops separator rows.
 */
package it.milato.vini.android.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import it.milato.vini.android.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SectionSimpleAdapter extends SimpleAdapter
{
	/**
	 * This is the same list handed to SimpleAdapter, cast in the constructor. The caller must
	 * therefore pass an ArrayList of HashMap, or construction fails with a ClassCastException.
	 */
	protected ArrayList<HashMap<String, Object>> dataAdapter;
	protected Context context;

	// Keys per i possibili valori nella riga.
	public static String SECTION = "section";
	public static String FOOTER = "footer";
	public static String HEADER = "header";
	public static String ZOOMING = "zoom";
	public static String CUSTOM = "custom";

	private int section_layout = R.layout.section_list_separator;
	private int header_layout = R.layout.header_list_layout;
	/**
	 * By default the footer uses the header layout. Only the section and header layouts have
	 * setters.
	 */
	private int footer_layout = R.layout.header_list_layout;

	protected int cell_layout;
	protected LayoutInflater layoutInflater;
	protected String[] from;
	protected int[] to;

	/**
	 * Costruttore.
	 *
	 * @param context Context dell'applicazione.
	 * @param data Elenco di dati riga per riga da utilizzare.
	 * @param resource Layout xml da utilizzare per il rendering della riga.
	 * @param from Elenco di chiavi per i dati
	 * @param to Elenco di risorse con gli elementi da riempire.
	 */
	public SectionSimpleAdapter(Context context, List<? extends Map<String, ?>> data,
							   int resource, String[] from, int[] to)
	{
		super(context, data, resource, from, to);

		this.context = context;
		// The unchecked cast succeeds only if data really is an ArrayList. Rows are then read from
		// it by position.
		this.dataAdapter = (ArrayList<HashMap<String, Object>>) data;
		this.layoutInflater = (LayoutInflater) this.context
		                                           .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.cell_layout = resource;
		this.from = from;
		this.to = to;
	}

	@Override
	public boolean isEnabled(int position)
	{
		HashMap<String, Object> mapSource = dataAdapter.get(position);

		// A header that also has ZOOMING stays enabled and can receive clicks. A header without
		// it, and every section or footer, cannot.
		if( mapSource.containsKey( SECTION ) || mapSource.containsKey( FOOTER ) ||
			(mapSource.containsKey( HEADER ) && !mapSource.containsKey( ZOOMING ) ) )
		{
			return false;
		}

		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		HashMap<String, Object> mapSource = (HashMap) dataAdapter.get(position);
		// Every branch below inflates a new view, so the recycled convertView is never the one
		// returned.
		View view = convertView;

		if (!mapSource.containsKey(SECTION) && !mapSource.containsKey(FOOTER) &&
			!mapSource.containsKey(HEADER))
		{
			int custom_layer = this.cell_layout;

			/* Layout customizzato?
			 */
			if (mapSource.get(CUSTOM) instanceof Integer)
			{
				custom_layer = (Integer) mapSource.get(CUSTOM);
			}

			view = layoutInflater.inflate(custom_layer, null);

			for (int i = 0; i < this.from.length; i++)
			{
		/*Elemento filtro per inflating a custom layout*/
				if (!from[i].equals(CUSTOM) && mapSource.containsKey(from[i]))
				{
					if (mapSource.get(this.from[i]) instanceof String)
					{
						if (view.findViewById(to[i]) instanceof TextView)
						{
							TextView textView = (TextView) view.findViewById(to[i]);
							String str = (String) mapSource.get(this.from[i]);
							textView.setText(str);

							// Visibility is set explicitly so the text shows whatever the layout's
							// default visibility is.
							textView.setVisibility(View.VISIBLE);

						}

						if (view.findViewById(to[i]) instanceof ImageView)
						{
						/* Le stringhe vuote non vengono caricate come thumbnail. */
							if (!mapSource.get(from[i]).equals(""))
							{
								ImageView iw = (ImageView) view.findViewById(to[i]);

								try
								{
									Bitmap bitmap = getThumbnail(
											Uri.parse((String) mapSource.get(from[i])));
									iw.setImageBitmap(bitmap);
								} catch (Exception ex)
								{

								}
							}
						}
					}

					/**
					 * Supporto sulle icone e anche sulle stringhe.
					 */
					if (mapSource.get(this.from[i]) instanceof Integer)
					{
						if (view.findViewById(to[i]) instanceof TextView)
						{
							TextView textView = ((TextView) view.findViewById(to[i]));
							// Concatenating with an empty string turns the number into its decimal
							// text, so 5 is shown as "5".
							textView.setText(mapSource.get(this.from[i]) + "");
							textView.setVisibility(View.VISIBLE);
						}

						if (view.findViewById(to[i]) instanceof ImageView)
						{
							ImageView profile_imag = (ImageView) view.findViewById(to[i]);

							// A value of 0 means no icon, and the view is removed from the layout
							// with GONE.
							if( ((Integer) mapSource.get(this.from[i]) == 0) )
							{
								profile_imag.setVisibility(View.GONE);
							}
							else
							{
								profile_imag.setVisibility(View.VISIBLE);

								// For keys containing "_selected", a fresh mutable drawable is
								// made from the shared constant state. The tint therefore affects
								// only this copy, not other users of the same resource.
								if( from[i].contains("_selected"))
								{
									Drawable currentIconGroup = ContextCompat.getDrawable(
											context, (Integer) mapSource.get(this.from[i]));
									currentIconGroup =
											currentIconGroup.getConstantState().newDrawable().mutate();
									currentIconGroup.setColorFilter(
											context.getResources()
												   .getColor(R.color.purple),
											PorterDuff.Mode.SRC_ATOP);
									profile_imag.setImageDrawable( currentIconGroup );
								}
								else
								{
									profile_imag.setImageResource(
											((Integer) mapSource.get( this.from[ i ] )));
								}
							}
						}
					}

					/**
					 * Supporto per eventuali checkbox.
					 */
					if (mapSource.get(this.from[i]) instanceof Boolean)
					{
						// A Boolean shows or hides the image. INVISIBLE still keeps its space, and
						// the null check covers layouts without that id.
						ImageView iv = (ImageView) view.findViewById(to[i]);

						if (iv != null)
						{
							iv.setVisibility(
									((Boolean) mapSource.get(from[i])) ? View.VISIBLE : View.INVISIBLE);
						}
					}
				}
			}
		}
		else
		{
			// These three checks are not exclusive. If a row carries several of the keys, the last
			// one inflated wins: HEADER over FOOTER over SECTION.
			if (mapSource.containsKey(SECTION))
			{
				view = layoutInflater.inflate(section_layout, null);
				((TextView) view.findViewById(R.id.sectionTitle)).setText(
						(String) mapSource.get(SECTION));
			}

			if (mapSource.containsKey(FOOTER))
			{
				view = layoutInflater.inflate(footer_layout, null);
				((TextView) view.findViewById(R.id.headerTitle)).setText(
						(String) mapSource.get(FOOTER));
			}

			if (mapSource.containsKey(HEADER))
			{
				view = layoutInflater.inflate(header_layout, null);

				// ZOOMING holds a height (pixels or a LayoutParams constant). It is applied to the
				// logo for an Integer header, the title for a String header, the container for a
				// HashMap header, and otherwise the whole view.
				if( mapSource.containsKey(ZOOMING) )
				{
					View v = view;

					if (mapSource.get(HEADER) instanceof Integer)
					{
						v = view.findViewById(R.id.headerLogo);
					}

					if (mapSource.get(HEADER) instanceof String)
					{
						v = view.findViewById(R.id.headerTitle);
					}

					if (mapSource.get(HEADER) instanceof HashMap)
					{
						v = view.findViewById(R.id.headerContainer);
					}

					if( view.findViewById( R.id.more_cell ) != null)
					{
						view.findViewById( R.id.more_cell ).setVisibility( View.VISIBLE );
					}

					ViewGroup.LayoutParams params = v.getLayoutParams();
					params.height = (Integer)mapSource.get(ZOOMING);

					if( view.findViewById( R.id.more_btn ) != null)
					{
						// At WRAP_CONTENT (expanded), more_btn is flipped on both axes, which
						// turns it 180 degrees. Any other height restores normal orientation.
						if( params.height == ViewGroup.LayoutParams.WRAP_CONTENT )
						{
							ImageView iv = (ImageView) view.findViewById(R.id.more_btn);
							iv.setScaleX(-1.0f);
							iv.setScaleY(-1.0f);
						}
						else
						{
							ImageView iv = (ImageView) view.findViewById(R.id.more_btn);
							iv.setScaleX(1.0f);
							iv.setScaleY(1.0f);
						}
					}

					v.setLayoutParams(params);
				}

				/* Altre tipologie di contenuti per la testata.
				 */
				if (mapSource.get(HEADER) instanceof Integer)
				{
					ImageView iv = (ImageView) view.findViewById(R.id.headerLogo);
					iv.setImageResource((Integer) mapSource.get(HEADER));
				}

				if (mapSource.get(HEADER) instanceof HashMap)
				{
					// Each key is a view id written as a decimal string, and Integer.parseInt
					// fails on anything else. Values of "" or "-" hide their field. For example,
					// two entries that are both "-" hide the whole header, while one real value
					// keeps it shown.
					HashMap<String, String> values = (HashMap) mapSource.get(HEADER);

					Set<String> keys = values.keySet();

					boolean hide = true;

					Iterator<String> it = keys.iterator();

					while(it.hasNext())
					{
						String str = it.next();

						TextView tv = (TextView)view.findViewById( Integer.parseInt( str ) );

						if (!values.get(str).equals("") && !values.get(str).equals("-"))
						{
							tv.setText(values.get(str));
							hide = false;
						}
						else
						{
							tv.setVisibility( View.GONE );
						}
					}

					if( hide )
					{
						view.setVisibility( View.GONE );
					}
				}

				if (mapSource.get(HEADER) instanceof String)
				{
					TextView tv = (TextView) view.findViewById(R.id.headerTitle);

					// An empty title hides the whole header view instead of showing a blank bar.
					if (TextUtils.isEmpty((String) mapSource.get(HEADER)))
					{
						view.setVisibility(View.GONE);
					}
					else
					{
						tv.setText((String) mapSource.get(HEADER));
					}
				}
			}
		}

		return view;
	}

	/**
	 * Overwrite del layout predefinito per le sezioni.
	 *
	 * @param layout_resource identificativo del layout della sezione.
	 */
	public void setSection_layout(int layout_resource)
	{
		// getView reads this field on every call, so the change applies to views created
		// afterwards.
		this.section_layout = layout_resource;
	}

	/**
	 * Overwrite del layout predefinito per la testata.
	 *
	 * @param layout_resource identificativo del layout per la testata.
	 */
	public void setHeader_layout(int layout_resource)
	{
		this.header_layout = layout_resource;
	}

	/**
	 * Partendo dall Uri genera una thumbnail.
	 *
	 * @param uri url dell'immagine da cui preparare la thumbnail.
	 * @return piccola bitmap dell'uri usato.
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public Bitmap getThumbnail(Uri uri) throws FileNotFoundException, IOException
	{
		InputStream input = context.getContentResolver().openInputStream(uri);

		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		// The first pass reads only the image dimensions, without allocating pixels. The stream is
		// then closed and reopened, because decoding consumed it.
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither = true;
		onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		input.close();

		// A width or height of -1 means the data could not be decoded as an image. The null
		// returned makes setImageBitmap clear the image.
		if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))
		{
			return null;
		}

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		// The image is decoded at a quarter of each dimension, so a 1600x1200 image becomes
		// 400x300.
		bitmapOptions.inSampleSize = 4;
		bitmapOptions.inDither = true;
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		input = context.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
		input.close();

		return bitmap;
	}

	/**
	 * Funzione da usare per eliminare eventuali sezioni dalle categorie.
	 *
	 * @param entryList lista che si intende processare.
	 * @return una lista con le sezioni eliminate a differenza di quella passata come parametro.
	 */
	public static ArrayList<HashMap<String, Object>> removeSections( ArrayList<HashMap<String, Object>> entryList)
	{
		// A new list is built from the same HashMap references. The input list is left unchanged,
		// and only rows without SECTION are kept.
		ArrayList<HashMap<String, Object>> filtered = new ArrayList<HashMap<String, Object>>();

		for(HashMap<String, Object> hm:entryList)
		{
			if( !hm.containsKey( SECTION ) )
			{
				filtered.add( hm );
			}
		}

		return filtered;
	}
}
