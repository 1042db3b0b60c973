package renmezo.qclassMA.util;

import android.text.TextUtils;

import java.util.ArrayList;

import renmezo.qclassMA.domain.Localizacao;

/**
 * Builds a GPX 1.0 document with a single track and segment in the constructor. toString returns
 * the finished text.
 */
public class GpxDaysoft
{
	private StringBuilder xml = new StringBuilder();

	public GpxDaysoft(ArrayList<Localizacao> locs) {
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		xml.append("<gpx version=\"1.0\" creator=\"Tecnologia\" ");
		xml.append( "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ");
		xml.append( "xmlns=\"http://www.topografix.com/GPX/1/0\" ");
		xml.append( "xsi:schemaLocation=\"http://www.topografix.com/GPX/1/0 ");
		xml.append("http://www.topografix.com/GPX/1/0/gpx.xsd\">");
		// Header time is taken when the object is built, not from the points.
		xml.append("<time>").append(Utilidade.retornaTimestamp()).append("</time>");
		// Points keep list order. A waypoint flagged point is written twice: as a wpt, before the
		// track as GPX orders them, and as a trkpt. An empty list yields an empty trkseg.
		for (Localizacao l : locs) {
			if( l.getWaypoint())
				xml.append(waypointXml(l));
		}
		xml.append( "<trk>"); 
		xml.append("<trkseg>"); 
		
		for (Localizacao l : locs) {
			xml.append(getLocalizacaoXml(l));
		}   	
		
		xml.append("</trkseg>");
		xml.append("</trk>");
		xml.append("</gpx>");
	}

	@Override
	public String toString()
	{ return xml.toString(); }
	
	/**
	 * The description is escaped, so characters like < or & stay text in the XML.
	 */
	String waypointXml(Localizacao l)
	{ 
		StringBuilder pt = new StringBuilder("\n<wpt lat=\"");
		pt.append(String.valueOf(l.getLatitude())).append("\" lon=\"");
		pt.append(String.valueOf(l.getLongitude())).append("\">");
		pt.append("<ele>").append(String.valueOf(l.getAltitude())).append("</ele>");
		pt.append("<time>").append(l.getHorario()).append("</time>");
		pt.append("<name>").append(TextUtils.htmlEncode(l.getDescricao())).append("</name>");
		pt.append("</wpt>\n");
		return pt.toString();
	}

	String getLocalizacaoXml(Localizacao l)
	{ 
		StringBuilder pt = new StringBuilder("<trkpt lat=\"");
		pt.append(String.valueOf(l.getLatitude())).append("\" lon=\"");
		pt.append(String.valueOf(l.getLongitude())).append("\">");
		pt.append("<ele>").append(String.valueOf(l.getAltitude())).append("</ele>");
		pt.append("<time>").append(l.getHorario()).append("</time>");
		pt.append("<course>").append(String.valueOf(l.getBearing())).append("</course>");
		pt.append("<speed>").append(String.valueOf(l.getVelocidade())).append("</speed>");
		pt.append("</trkpt>\n");
		return pt.toString();
	}
}
