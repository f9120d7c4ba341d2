/*
 * Static helpers for chat commands: parsing duration and relative-direction arguments, filtering
 * tab-completion suggestions, and rendering coloured chat text from templates that contain ${...}
 * placeholders. Rendering starts in consoleMessage, which hands each placeholder body to a
 * callback run by replacePlaceholderInString. Bodies of the form key:index[;options] go to
 * formatMatch, which colours the indexed parameter by key and may look up realm tokens, managed
 * groups or user names for the player's world. Templates with numbered placeholders usually come
 * from InfoCreator, and its text and parameter array are passed together. userInfo and userError
 * render with a gold or red base colour and deliver the result through the player's user data.
 */
package com.miravan.mine.mineshare;

import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.permission.Group;
import com.miravan.mine.mineshare.entity.permission.GroupComponent;
import com.miravan.mine.mineshare.entity.permission.GroupType;
import com.miravan.mine.mineshare.entity.permission.ManagedGroup;
import com.miravan.mine.mineshare.entity.primitives.Box;
import com.miravan.mine.mineshare.entity.primitives.RelativeAxis;
import com.miravan.mine.mineshare.entity.primitives.RelativeCoordinate;
import com.miravan.mine.mineshare.entity.token.Token;
import com.miravan.mine.mineshare.entity.token.UserToken;
import com.miravan.mine.mineshare.entity.user.UserDataController;
import com.miravan.mine.mineshare.entity.user.UserTransformation;
import com.miravan.mine.mineshare.entity.zone.ZoneHelper;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class CommandHelper {
	
	/**
	 * Joins a direction word and its amount in coordinate arguments, as in right:3.
	 */
	private static final String SEPARATOR = ":";
	private static final String RIGHT = "right";
	private static final String LEFT = "left";
	private static final String UP = "up";
	private static final String DOWN = "down";
	private static final String BACKWARD = "backward";
	private static final String FORWARD = "forward";
	/**
	 * Colours that formatMatch applies to each kind of value; the caller's base colour is restored
	 * for the surrounding literal text.
	 */
	private static final ChatColor GATE_COLOR = ChatColor.DARK_PURPLE;
	private static final ChatColor GROUP_COLOR = ChatColor.BLUE;
	private static final ChatColor ZONE_COLOR = ChatColor.DARK_GREEN;
	private static final ChatColor TOKEN_COLOR = ChatColor.YELLOW;
	private static final ChatColor USER_COLOR = ChatColor.DARK_RED;
	private static final ChatColor BLOCK_COLOR = ChatColor.GREEN;
	private static final ChatColor DATE_COLOR = ChatColor.AQUA;
	private static final ChatColor SIZE_COLOR = ChatColor.DARK_AQUA;
	private static final ChatColor SPAWNER_COLOR = ChatColor.DARK_BLUE;
	private static final ChatColor DURATION_COLOR = ChatColor.AQUA;
	private static final ChatColor SPACE_COLOR = ChatColor.DARK_GREEN;
	private static final ChatColor TASK_COLOR = ChatColor.LIGHT_PURPLE;
	/**
	 * Formats epoch-millisecond values for the date key.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	private static final DecimalFormat SIZE_FORMAT = new DecimalFormat("#,##0.#");
	/**
	 * Unit suffix for each power of 1024; the size key picks the entry by its digitGroups.
	 */
	private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};
	/**
	 * Maps a duration suffix to its unit for parseDuration; no string can end with two of these
	 * keys, so HashMap iteration order cannot change which unit is chosen.
	 */
	private static final Map<String, ChronoUnit> chronos = new HashMap<String, ChronoUnit>(); static {
		chronos.put("m", ChronoUnit.MINUTES);
		chronos.put("min", ChronoUnit.MINUTES);
		chronos.put("s", ChronoUnit.SECONDS);
		chronos.put("sec", ChronoUnit.SECONDS);
		chronos.put("h", ChronoUnit.HOURS);
	}
	/**
	 * Bare words accepted by parseRelativeDirection; with SEPARATOR and a number appended they
	 * also form parseRelativeCoordinate arguments.
	 */
	private static final List<String> DIRECTIONALS = List.of(RIGHT, LEFT, UP, DOWN, BACKWARD, FORWARD);

	/**
	 * Each entry parses with parseDuration, and always yields 0.
	 */
	public static List<String> suggestedTokenDurations() {
		return List.of("1m", "2m", "30m", "1h", "always");
	}
	
	public static List<String> suggestedAutoClose() {
		return List.of("5s", "10s", "20s", "1m", "10m");
	}
	
	public static List<String> directionals() {
		return DIRECTIONALS;
	}
	
	/**
	 * Returns milliseconds for a number followed by a unit suffix, so 30m gives 30 × 60 000 = 1
	 * 800 000 and 1h gives 3 600 000. Both always and a string with an unknown suffix such as 2d
	 * return 0, so callers cannot tell them apart. A non-numeric prefix throws
	 * NumberFormatException.
	 */
	public static final long parseDuration(String s) {
		if ("always".equals(s)) return 0L;
		for(Map.Entry<String, ChronoUnit> entry : chronos.entrySet()) {
			if (s.endsWith(entry.getKey())) return Duration.of(
				Long.parseLong(s.substring(0, s.length() - entry.getKey().length())),
				entry.getValue()
			).toMillis();
		}
		return 0;
	}
	
    
    /**
     * Sums signed offsets from arguments like right:3 or down:2 and skips args[0]. Opposite words
     * share an axis and repeats accumulate, so right:3 left:1 up:2 gives right 2, up 2, forward 0.
     * Unrecognised arguments are ignored, and a non-numeric amount throws NumberFormatException.
     * The returned coordinate reads from the captured offsets array.
     */
    public static RelativeCoordinate parseRelativeCoordinate(String[] args) {
    	final int[] offsets = {0, 0, 0};
    	for(int i = 1; i < args.length; i++) {
    		if (args[i].startsWith(RIGHT + SEPARATOR)) offsets[RelativeAxis.RIGHT.index()] += Integer.parseInt(args[i].substring(RIGHT.length() + SEPARATOR.length()).trim());
    		if (args[i].startsWith(LEFT + SEPARATOR)) offsets[RelativeAxis.RIGHT.index()] -= Integer.parseInt(args[i].substring(LEFT.length() + SEPARATOR.length()).trim());
    		if (args[i].startsWith(FORWARD + SEPARATOR)) offsets[RelativeAxis.FORWARD.index()] += Integer.parseInt(args[i].substring(FORWARD.length() + SEPARATOR.length()).trim());
    		if (args[i].startsWith(BACKWARD + SEPARATOR)) offsets[RelativeAxis.FORWARD.index()] -= Integer.parseInt(args[i].substring(BACKWARD.length() + SEPARATOR.length()).trim());
    		if (args[i].startsWith(UP + SEPARATOR)) offsets[RelativeAxis.UP.index()] += Integer.parseInt(args[i].substring(UP.length() + SEPARATOR.length()).trim());
    		if (args[i].startsWith(DOWN + SEPARATOR)) offsets[RelativeAxis.UP.index()] -= Integer.parseInt(args[i].substring(DOWN.length() + SEPARATOR.length()).trim());
    	}
    	
    	return new RelativeCoordinate(axis -> offsets[axis.index()]);
    }
    
    /**
     * Like parseRelativeCoordinate, but each bare word counts one step and args[0] is skipped:
     * forward forward left gives forward 2 and right -1.
     */
    public static RelativeCoordinate parseRelativeDirection(String[] args) {
    	final int[] offsets = {0, 0, 0};
    	for(int i = 1; i < args.length; i++) {
    		if (args[i].equals(RIGHT)) offsets[RelativeAxis.RIGHT.index()]++;
    		if (args[i].equals(LEFT)) offsets[RelativeAxis.RIGHT.index()]--;
    		if (args[i].equals(FORWARD)) offsets[RelativeAxis.FORWARD.index()]++;
    		if (args[i].equals(BACKWARD)) offsets[RelativeAxis.FORWARD.index()]--;
    		if (args[i].equals(UP)) offsets[RelativeAxis.UP.index()]++;
    		if (args[i].equals(DOWN)) offsets[RelativeAxis.UP.index()]--;
    	}
    	
    	return new RelativeCoordinate(axis -> offsets[axis.index()]);
    }
    
	/**
	 * Filters only by the last argument, the one being typed; a null or empty value list is
	 * returned unchanged, including null.
	 */
	public static List<String> filter(String[] args, List<String> values) {
		if (values == null || values.isEmpty()) return values;
		if (args == null || args.length == 0) return values;
		return filter(args[args.length - 1], values);
	}
	
	/**
	 * Keeps values that contain arg anywhere, not only as a prefix, in a new list; an empty arg
	 * keeps every value.
	 */
	public static List<String> filter(String arg, List<String> values) {
		return values.stream()
			.filter(v -> v.contains(arg))
			.collect(Collectors.toList());
	}
	
	/**
	 * Renders with the gold info colour and sends through the player's user data, which is created
	 * if absent.
	 */
	public static void userInfo(Player player, String template, Object... params) {
		String s = consoleInfo(player, template, params);
		UserDataController.getOrCreateUserData(player).sendMessage(player, s);
	}

	/**
	 * The text and parameters must come from the same InfoCreator so that its numbered
	 * placeholders line up with the parameter array.
	 */
	public static void userInfo(Player player, InfoCreator creator) {
		String s = consoleInfo(player, creator.toString(), creator.getParams());
		UserDataController.getOrCreateUserData(player).sendMessage(player, s);
	}
	
	public static void userError(Player player, InfoCreator creator) {
		String s = consoleError(player, creator.toString(), creator.getParams());
		UserDataController.getOrCreateUserData(player).sendMessage(player, s);
	}

	public static void userError(Player player, String template, Object... params) {
		String s = consoleError(player, template, params);
		UserDataController.getOrCreateUserData(player).sendMessage(player, s);
	}
	
	public static String consoleInfo(Player player, String template, Object... params) {
		return consoleMessage(player, ChatColor.GOLD, template, params);
	}
	
	public static String consoleError(Player player, String template, Object... params) {
		return consoleMessage(player, ChatColor.RED, template, params);
	}

	public static String consoleMessage(Player player, ChatColor baseColor, String template, Object... params) {
		return replacePlaceholderInString(baseColor, template, s -> {
			String[] strs = s.split(";");
			String[] key2value = strs[0].split(":");
			if (key2value.length > 1) {
				String key = key2value[0];
				String paramN = key2value[1];
				try {
					int index = Integer.parseInt(paramN);
					paramN = (params[index] != null ? params[index].toString() : null);
				} catch(NumberFormatException e) {return ChatColor.DARK_RED +  key + "?" +  paramN + "?";}
				return formatMatch(player, baseColor, key, paramN, strs.length == 2 ? strs[1].split(",") : null);
			}
			try {
				int index = Integer.parseInt(s);
				if(index >= 0 && index < params.length) { 
					if (params[index] == null) return ChatColor.DARK_RED + "<none>";
					else return params[index].toString();
				}
				return ChatColor.DARK_RED + "?" +  s + "?";
			} catch(NumberFormatException e) { return ChatColor.DARK_RED + "?" +  s + "?";}
		});
	}
	
	/**
	 * Splits ms into day, hour, minute and second parts, drops zero parts and any remainder under
	 * a second, and emits each part as two placeholders with space separators. For 3 725 000 ms
	 * the template is ${0}${1} ${2}${3} ${4}${5} with params 1,h,2,m,5,s, which renders as 1h 2m
	 * 5s. Under 1000 ms the template is empty.
	 */
	public static InfoCreator getDuration(long ms) {
		Duration duration = Duration.of(ms, ChronoUnit.MILLIS);
		long[] parts = {
				duration.toDaysPart(),
				duration.toHoursPart(),
				duration.toMinutesPart(),
				duration.toSecondsPart()
		};
		String[] symbols = {"d", "h", "m", "s"};

		InfoCreator creator = new InfoCreator().startSeparator(" ");
		for(int i = 0; i < parts.length; i++) {
			if (parts[i] != 0) {
				creator.addSeparator();
				creator.add("${?}", parts[i]);
				creator.add("${?}", symbols[i]);
		   	}
		}
		return creator;
	}
	
	public static String formatMatch(Player player, ChatColor singleColor, String key, String value, String[] args) {
		if (value == null) return ChatColor.RED + key + " <none>";

		boolean showKeyWord = true;
		boolean beautify = false;
		if (key.startsWith("-")) {
			key = key.substring(1);
			showKeyWord = false;
		}
		if (key.startsWith("!")) {
			key = key.substring(1);
			showKeyWord = false;
			beautify = true;
		}
		
		
		// Local builder that skips null appends instead of writing the text null.
		class StringBuilderEx {
			private final StringBuilder sb = new StringBuilder();
			public StringBuilderEx() {}
			
			public StringBuilderEx append(Object o) {
				if (o != null) sb.append(o);
				return this;
			}
			
			public String toString() {return sb.toString();}
		}

		StringBuilderEx sb = new StringBuilderEx();
		// The value is parsed as epoch milliseconds; a non-numeric value throws
		// NumberFormatException.
		if ("date".equals(key)) {
			long time = Long.parseLong(value);
			sb.append(DATE_COLOR).append(DATE_FORMAT.format(new Date(time)));
			return sb.toString();
		} if ("size".equals(key)) {
			long size = Long.parseLong(value);
			if (size <= 0) return "0";
			// digitGroups is the floor of the base-1024 logarithm and selects the unit: 1 572 864
			// gives 2, so 1 572 864 / 1024² = 1.5 prints as 1.5MB.
			int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
			sb.append(SIZE_COLOR).append(SIZE_FORMAT.format(size / Math.pow(1024, digitGroups))).append(SIZE_UNITS[digitGroups]);
			return sb.toString();
		} if ("duration".equals(key)) {
			long ms = Long.parseLong(value);
			// A non-positive duration renders as the single option when exactly one is given
			// (token details pass permanently), and as 0 otherwise.
			if (ms <= 0) {
				if (args != null && args.length == 1) return args[0];
				return "0";
			}
			InfoCreator duration = getDuration(ms);
			// The creator's template is rendered recursively, with the duration colour as its
			// base.
			return DURATION_COLOR + consoleMessage(player, DURATION_COLOR, duration.toString(), duration.getParams());
		} if ("gate".equals(key)) {
			if (showKeyWord) sb.append(singleColor).append("gate ");
			sb.append(GATE_COLOR).append(beautify(value, beautify));
			return sb.toString();
		} if ("task".equals(key)) {
			if (showKeyWord) sb.append(singleColor).append("task ");
			sb.append(TASK_COLOR).append(beautify(value, beautify));
			return sb.toString();
		} if ("block".equals(key)) {
			if (showKeyWord) sb.append(singleColor).append("block ");
			sb.append(BLOCK_COLOR).append(value);
			return sb.toString();
		} if ("space".equals(key)) {
			if (showKeyWord) sb.append(singleColor).append("space ");
			sb.append(SPACE_COLOR).append(value);
			return sb.toString();
		} if ("token".equals(key)) {
			if (showKeyWord) sb.append(singleColor).append("token ");
			sb.append(TOKEN_COLOR).append(value);
			// Extra token details are shown only when options are given and the player holds the
			// token in the realm of the player's world.
			if (args != null) {
				Token token = DataController.getRealmData(player.getWorld()).getRealmTokens().get(value);
				String uuid = UserTransformation.getUserId(player);
				if (token != null && token.getUserToken(uuid) != null) {
					// Once the token and the player's entry are found, the parentheses are written
					// even when no option is user, which gives an empty ().
					sb.append(singleColor).append(" (");
					for(int i = 0; i < args.length; i++) {
						if ("user".equals(args[i])) {
							UserToken userToken = token.getUserToken(uuid);
							long duration = userToken.getDuration();
							// A zero duration prints as permanently through the duration key's
							// single option.
							sb.append(consoleMessage(player, singleColor, "valid ${duration:0;permanently}", duration));
							sb.append(singleColor).append(",count=").append(userToken.getCount());
						}
					}
					
					sb.append(")");
				}
			}
			return sb.toString();
		} if ("zone".equals(key)) {
			if (showKeyWord) sb.append(singleColor).append("zone ");
			sb.append(ZONE_COLOR).append(beautify(value, beautify));
			return sb.toString();
		} if ("group".equals(key)) {
			if (showKeyWord) sb.append(singleColor).append("group ");
			sb.append(GROUP_COLOR).append(value);
			// Details require the group to be a managed group in the player's realm. The admins
			// option lists its ADMIN members inside admins (...), the base option lists its BASE
			// members, and counter puts a comma between sections.
			if (args != null) {
				ManagedGroup managedGroup = DataController.getRealmData(player.getWorld()).getRealmPermissions().getGroups().getManagedGroup(value);
				if (managedGroup != null) {
					int counter = 0;
					sb.append(singleColor).append(" (");
					for(int i = 0; i < args.length; i++) {
						if ("admins".equals(args[i])) {
							if (counter != 0) sb.append(",");
							sb.append(singleColor).append("admins (");
							sb.append(toString(player.getWorld(), singleColor, value, GroupType.ADMIN));
							sb.append(singleColor).append(")");
							counter++;
						}
						if ("base".equals(args[i])) {
							if (counter != 0) sb.append(",");
							sb.append(singleColor).append(toString(player.getWorld(), singleColor, value, GroupType.BASE));
							counter++;
						}						
					}
					sb.append(")");
				}
				
			}
			return sb.toString();
		} if ("user".equals(key)) {
			if (showKeyWord) sb.append(singleColor).append("player ");
			// The value is a user id and is shown by its list name; a null name is skipped by the
			// builder.
			sb.append(USER_COLOR).append(UserTransformation.getUserListNameByUserId(value));
			return sb.toString();
		} if ("spawner".equals(key)) {
			if (showKeyWord) sb.append(singleColor).append("spawner ");
			sb.append(SPAWNER_COLOR).append(value);
			return sb.toString();
		}
		if (showKeyWord) return ChatColor.RED + key + " " + value;
		else return ChatColor.RED + value;
	}
	
	/**
	 * Splits on hyphens and underscores, upper-cases the first letter of each part with
	 * Locale.ROOT and joins the parts with spaces, so north-gate_a becomes North Gate A. Returns s
	 * unchanged when needToBeautify is false.
	 */
	public static String beautify(String s, boolean needToBeautify) {
		if (needToBeautify) {
			String[] parts = s.split("[-_]");
			
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < parts.length; i++) {
				String part = parts[i].substring(0, 1).toUpperCase(Locale.ROOT) + parts[i].substring(1);
				if (i != 0) sb.append(" ");
				sb.append(part);
			}
			return sb.toString();
		}
		return s;
	}
	
	/**
	 * Lists five sections for the given group type, namely users, groups, and-tokens, or-tokens
	 * and no-tokens, joined by commas. Each section is either its label with members or a dark red
	 * <no-...> marker.
	 */
	private static String toString(World world, ChatColor singleColor, String group, GroupType type) {
		StringBuilder result = new StringBuilder();
		result.append(toString(world, group, type, GroupComponent.USER, ChatColor.DARK_RED + "<no-users>", singleColor + "users " + USER_COLOR));
		result.append(singleColor).append(",");
		result.append(toString(world, group, type, GroupComponent.GROUP, ChatColor.DARK_RED + "<no-groups>", singleColor + "groups " + GROUP_COLOR));
		result.append(singleColor).append(",");
		result.append(toString(world, group, type, GroupComponent.EVERY_TOKEN, ChatColor.DARK_RED + "<no-and-tokens>", singleColor + "and-tokens " + TOKEN_COLOR));
		result.append(",");
		result.append(toString(world, group, type, GroupComponent.ANY_TOKEN, ChatColor.DARK_RED + "<no-or-tokens>", singleColor + "or-tokens " + TOKEN_COLOR));
		result.append(",");
		result.append(toString(world, group, type, GroupComponent.NOT_TOKEN, ChatColor.DARK_RED + "<no-no-tokens>", singleColor + "no-tokens " + TOKEN_COLOR));
		
		return result.toString();
	}
	
	/**
	 * Returns the none marker when the managed group is missing, has no group of this type, or
	 * that group's component set is empty. Otherwise returns groupSign followed by the
	 * comma-joined members, with user ids shown by display name. Member order follows the set's
	 * iteration.
	 */
	private static String toString(World world, String groupName, GroupType type, GroupComponent component, String none, String groupSign) {
		StringBuilder result = new StringBuilder();
		ManagedGroup managedGroup = DataController.getRealmData(world).getRealmPermissions().getGroups().getManagedGroup(groupName);
		if (managedGroup == null) result.append(none);
		else {
			Group group = managedGroup.getGroup(type);
			if (group == null) result.append(none);
			else {
				Set<String> components = group.getAll(component);
				if (components.isEmpty()) result.append(none);
				else {
					result.append(groupSign);
					int counter = 0;
					for(String c : components) {
						if (counter != 0) result.append(",");
						
						if (component == GroupComponent.USER) result.append(UserTransformation.getUserDisplayByUserId(c));
						else result.append(c);
						counter++;
					}
				}
			}
	   	}
		return result.toString();
	}
	
	/**
	 * Works in two passes. The first collects [begin, end] index pairs for each ${ and the next }
	 * after it, stopping at the first ${ with no closing }, which then stays as literal text. The
	 * second copies the literal gaps, each prefixed with singleColor so colour changes from
	 * replacements don't leak, and substitutes each body through placeholderUpdater. Hi ${0}!
	 * gives range [3, 6] and the output singleColor Hi, the result for 0, then singleColor !.
	 */
	public static String replacePlaceholderInString(ChatColor singleColor, String str, Function<String, String> placeholderUpdater) {
		List<int[]> ranges = new ArrayList<int[]>();
		int start = 0;
		for(;;) {
			int begin = str.indexOf("${", start);
			if (begin == -1) break;
			int end = str.indexOf("}", begin);
			if (end == -1) break;
			
			ranges.add(new int[] {begin, end});
			// Searching resumes at the closing brace, so ${a${b}} yields one body a${b followed by
			// a literal }.
			start = end;
		}
		
		StringBuilder builderResult = new StringBuilder();
		// Without placeholders the whole string is returned in the base colour.
		if (ranges.size() == 0) {
			builderResult.append(singleColor.toString());
			builderResult.append(str);
			return builderResult.toString();
		}
		
		int endPart = 0;
		for(int i = 0; i < ranges.size(); i++) {
			int begin = ranges.get(i)[0];
			int end = ranges.get(i)[1];
			// begin equals endPart when placeholders are adjacent or the string starts with one,
			// so no empty coloured literal is emitted.
			if (begin > endPart) {
				String literal = str.substring(endPart, begin);
				builderResult.append(singleColor.toString());
				builderResult.append(literal);
			}
			String paramName = str.substring(begin + 2, end);
			String paramContent = placeholderUpdater.apply(paramName);
			builderResult.append(paramContent);
			endPart = end + 1;
		}
		
		if (endPart < str.length()) {
			String literal = str.substring(endPart);
			builderResult.append(singleColor.toString());
			builderResult.append(literal);
		}
		
		return builderResult.toString();
	}

	/**
	 * Delegates to the zone objects that cover box in the player's world.
	 */
	public static boolean canBuild(Player player, Box box) {
		return ZoneHelper.getAllZoneObjects(player.getWorld(), box).canBuildHere(player);
	}

	/**
	 * Returns fixed text; player and box are not used.
	 */
	public static String getNoBuildMessage(Player player, Box box) {
		return "You don't have enough rights to change this area.";
	}
}
