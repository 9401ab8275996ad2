package de.brilaro.cewe.applib.core.project;

/**
 * Enum of the supported project model kinds.
 */
public enum PhotoworldProjectType
{
	/**
	 * These ids are what fromId matches, exactly and case-sensitively. They must stay unique,
	 * because fromId returns the first match in declaration order.
	 */
	PHOTODESK_XTCI("PHOTO_DESK_XTCI"),
	PHOTODESK_OMS("PHOTO_DESK_OMS"),
	CALENDAR("cwcalendar"),
	POSTCARD("cwpostcard"),
	PHOTOBOOK("cwbook"),
	PUREBOOK("cwpurebook"),
	POSTER("cwposter"),
	PRINTCREATIVE("cwprintcreative"),
	PHOTOSCREEN("cwphotoscreen"),
	GREETING_CARD("cwcard"),
	ADVENT_CALENDAR("cwadventcalendar"),
	WALLDECO("cwwalldeco"),
	CASES("cwcases"),
	EVENTBOX("cweventbox");
	
	/**
	 * The model kind ID.
	 */
	private final String id;
	
	/**
	 * Creates a new ProjectModelKind.
	 * @param id The model kind ID.
	 */
	private PhotoworldProjectType(String id)
	{
		this.id = id;
	}
	
	/**
	 * Returns the id.
	 * @return The model kind ID.
	 */
	public String getId()
	{
		return id;
	}
	
	/**
	 * Creates a ProjectModelKind from the given ID.
	 * @param id The model kind ID.
	 * @return The created ProjectModelKind.
	 * @throws IllegalStateException when the ID is unsupported.
	 */
	public static PhotoworldProjectType fromId(final String id)
	{
		for (final PhotoworldProjectType value : PhotoworldProjectType.values())
		{
			if (value.getId().equals(id))
			{
				return value;
			}
		}
		// Also thrown for a null id, since equals(null) is false. Unknown input never yields null,
		// so callers must handle this exception.
		throw new IllegalStateException("Unsupported ProjectModelKind-ID: " + id);
	}
}
