/*
 * Loads an ini file into a map of lower-cased section and key names, lets command-line values
 * shadow it, and copies the values into public fields. The constructor parses the file.
 * voidReadGlobal fills the [Global] fields and counts the sets. voidReadSet(n) makes setN the
 * current section, so strGetValue and every set field depend on it having been called. A value is
 * looked up in the shadow before the file, and in [SetN] before [Global], except for the set-only
 * keys. voidWrite rewrites one key in the file's bytes and also updates the in-memory map, which
 * the shadow still overrides.
 */
package DraveVex;

import HitUpros.HitException;
import HitUpros.HitHelpers;
import HitUpros.HitPinIni;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Die Parameter eines Laufs: Ini-Datei mit [Global] und [Set1]..[SetN], dazu die Werte der
 * Kommandozeile. Section names and keys are case-insensitive.
 */
public class DraveVexParms {

	// [Global]
	public int intThisProtoAppend, intThisProtoLevel, intThisProtoScreen, intThisStackTrace,
		intThisStartSet, intThisWrapAround, intThisWriteRestart, intThisSetCount, intThisPort, intThisMeldeweg;
	public String strThisServer, strThisUserid, strThisMBN, strThisMandant;
	// [SetN]
	public String strThisAktion, strThisMeldung, strThisBefehl, strThisHeaderTemplate,
		strThisInputTemplate, strThisFilterParms, strThisBlobMarker;
	/**
	 * True when Aktion or Meldung reads exactly "*"; voidReadSet computes them once, and they keep
	 * their value even when strThisAktion or strThisMeldung is later reassigned.
	 */
	public boolean blnThisAktionStern, blnThisMeldungStern;
	public int intThisTemplateArt, intThisReplaceConstants, intThisFilterArt, intThisFilterDistinct,
		intThisFilterNumeric, intThisOutAppend, intThisLogAppend, intThisGoodAppend, intThisBadAppend,
		intThisInputAfterSuccess, intThisBlockMax, intThisMaxActPerConnection, intThisSatzIntervall,
		intThisTestDoppelteHeader, intThisCsvOut, intThisDataLinesSoFar;
	/**
	 * Parsed from comma lists such as "1,3"; null when the key is absent or blank.
	 */
	public int[] aintThisFlt_Col_In, aintThisFlt_Col_Flt;
	/**
	 * Taken from [SetN] alone, so these are null when the set has no value of its own, even if
	 * [Global] has one.
	 */
	public String strThisSetUserid, strThisSetMBN, strThisSetMandant;
	/**
	 * Defaults to -1 when the set has no Meldeweg of its own.
	 */
	public int intThisSetMeldeweg;

	// keys voidReadSet takes from [SetN] alone, never from [Global]
	private static final Set<String> sobjSetOnly = Set.of("userid", "pin", "mbn", "mandant", "meldeweg", "datalinessofar");

	/**
	 * Kept so that voidWrite can reread and rewrite the file.
	 */
	private final String strThisIniFile;
	// section -> key -> value, all lower case but the value; the file and the command line
	private final Map<String, Map<String, String>> objThisIni = new HashMap<>(), objThisShadow = new HashMap<>();
	/**
	 * Insertion order makes toString list the keys in the order voidReadSet reads them.
	 */
	private final Map<String, String> objThisSetValues = new LinkedHashMap<>(); // for toString
	/**
	 * Null until voidReadSet runs; a lookup in the null section finds nothing, so strGetValue then
	 * sees only [Global] values.
	 */
	private String strThisSection; // section of the current set
	private String strThisLockFile, strThisProtoFile, strThisConnectLogFile, strThisIn, strThisFilter,
		strThisOut, strThisLog, strThisGood, strThisBad, strThisPop;
	private HitPinIni objThisPIN, objThisSetPIN;

	public DraveVexParms(String pstrIniFile) throws HitException {
		strThisIniFile = pstrIniFile;
		// A negative result from HitHelpers.sintTestFile is taken as a missing file.
		if (HitHelpers.sintTestFile(pstrIniFile) < 0) throw new HitException(1, "Parameter-Datei <" + pstrIniFile + "> nicht gefunden.");
		// Keys that come before any section header are stored under the section "".
		String strSection = "";
		try {
			// Reads in the platform charset and splits on '\n'; a trailing '\r' is removed by
			// trim.
			for (String strLine : new String(Files.readAllBytes(Paths.get(pstrIniFile))).split("\n")) {
				String s = strLine.trim();
				int i = s.indexOf('=');
				// The header test comes first, so "[a=b]" is a section. Lines starting with ';' or
				// '#', lines without '=', and lines with '=' in first place are skipped. The value
				// is everything after the first '=', so "a=b=c" gives key a and value "b=c".
				if (s.startsWith("[") && s.endsWith("]")) strSection = s.substring(1, s.length() - 1);
				else if (i > 0 && !s.startsWith(";") && !s.startsWith("#")) svoidPut(objThisIni, strSection, s.substring(0, i), s.substring(i + 1));
			}
		} catch (IOException e) {
			throw new HitException(3, "Parameter-Datei <" + pstrIniFile + "> nicht lesbar: " + e);
		}
	}

	private static void svoidPut(Map<String, Map<String, String>> pobjMap, String pstrSection, String pstrKey, String pstrValue) {
		String v = pstrValue.trim();
		// A blank value is stored as null, which lookups treat as absent, so they fall through to
		// [Global] or to the default. A repeated key keeps its last value.
		pobjMap.computeIfAbsent(pstrSection.trim().toLowerCase(), k -> new HashMap<>()).put(pstrKey.trim().toLowerCase(), v.isEmpty() ? null : v);
	}

	/** Ein Wert der Kommandozeile; er gilt vor der Datei und wird nie in die Datei geschrieben. */
	public void setShadowValue(String pstrSection, String pstrKey, String pstrValue) {
		// "Set1" and "meldung" are stored as "set1" and "meldung", the same keys the file uses.
		svoidPut(objThisShadow, pstrSection, pstrKey, pstrValue);
	}

	private String strLookup(String pstrSection, String pstrKey) {
		String k = pstrKey.toLowerCase();
		// Only the key is lower-cased here; callers must pass the section in lower case, as
		// "global" and "setN" are. A blank shadow value is null and so falls back to the file.
		String v = objThisShadow.getOrDefault(pstrSection, Map.of()).get(k);
		return v != null ? v : objThisIni.getOrDefault(pstrSection, Map.of()).get(k);
	}

	/** Wert eines Schlüssels des aktuellen Sets: [SetN], dann [Global]; null wenn keiner. */
	public String strGetValue(String pstrKey) {
		String v = strLookup(strThisSection, pstrKey);
		// With Userid only in [Global], set 1 finds "G" there; a set that has its own Userid gets
		// its own value.
		return v != null ? v : strLookup("global", pstrKey);
	}

	// a set's own logon values and DataLinesSoFar come from [SetN] alone
	private String strSetValue(String pstrKey) {
		// For example, [Set2] without Userid gives null here, even though [Global] has Userid=G.
		return sobjSetOnly.contains(pstrKey.toLowerCase()) ? strLookup(strThisSection, pstrKey) : strGetValue(pstrKey);
	}

	private int intGlobal(String pstrKey, int pintDefault) {
		String v = strLookup("global", pstrKey);
		// Integer.parseInt throws NumberFormatException on a value that is not a number.
		return v == null ? pintDefault : Integer.parseInt(v);
	}

	private String strSet(String pstrKey) {
		String v = strSetValue(pstrKey);
		// An absent value is recorded as "" so that toString still lists the key.
		objThisSetValues.put(pstrKey, v == null ? "" : v);
		return v;
	}

	private int intSet(String pstrKey, int pintDefault) {
		String v = strSetValue(pstrKey);
		int i = v == null ? pintDefault : Integer.parseInt(v);
		// Records the effective number, the default included.
		objThisSetValues.put(pstrKey, "" + i);
		return i;
	}

	/** "1,3" gives {1,3}; absent gives null. */
	private int[] aintSet(String pstrKey) {
		String v = strSet(pstrKey);
		// "1, 3" gives {1,3}; an empty element such as "1,,3" throws NumberFormatException.
		return v == null ? null : Arrays.stream(v.split(",")).map(String::trim).mapToInt(Integer::parseInt).toArray();
	}

	public void voidReadGlobal() {
		strThisLockFile = strLookup("global", "LockFile");
		strThisProtoFile = strLookup("global", "ProtoFile");
		strThisConnectLogFile = strLookup("global", "ConnectLogFile");
		intThisProtoAppend = intGlobal("ProtoAppend", 0);
		intThisProtoLevel = intGlobal("ProtoLevel", 1);
		intThisProtoScreen = intGlobal("ProtoScreen", 0);
		intThisStackTrace = intGlobal("StackTrace", 0);
		intThisStartSet = intGlobal("StartSet", 1);
		intThisWrapAround = intGlobal("WrapAround", 0);
		intThisWriteRestart = intGlobal("WriteRestart", 1);
		String v = strLookup("global", "Server");
		strThisServer = v == null ? "127.0.0.1" : v;
		intThisPort = intGlobal("Port", 0);
		strThisUserid = strLookup("global", "Userid");
		v = strLookup("global", "PIN");
		objThisPIN = v == null ? null : new HitPinIni(v);
		strThisMBN = strLookup("global", "MBN");
		strThisMandant = strLookup("global", "Mandant");
		intThisMeldeweg = intGlobal("Meldeweg", 0);
		// Counts consecutive sections from set1 in the file, not in the shadow: [Set1], [Set2] and
		// [Set4] give a count of 2.
		for (intThisSetCount = 0; objThisIni.containsKey("set" + (intThisSetCount + 1)); intThisSetCount++);
	}

	public void voidReadSet(int pintSet) {
		strThisSection = "set" + pintSet;
		// Cleared so that toString shows only this set's values.
		objThisSetValues.clear();
		strThisAktion = strSet("Aktion");
		strThisMeldung = strSet("Meldung");
		blnThisAktionStern = "*".equals(strThisAktion);
		blnThisMeldungStern = "*".equals(strThisMeldung);
		strThisBefehl = strSet("Befehl");
		strThisHeaderTemplate = strSet("HeaderTemplate");
		strThisInputTemplate = strSet("InputTemplate");
		intThisTemplateArt = intSet("TemplateArt", 0);
		intThisReplaceConstants = intSet("ReplaceConstants", 0);
		intThisFilterArt = intSet("FilterArt", 0);
		intThisFilterDistinct = intSet("FilterDistinct", 0);
		intThisFilterNumeric = intSet("FilterNumeric", 0);
		aintThisFlt_Col_In = aintSet("Flt_Col_In");
		aintThisFlt_Col_Flt = aintSet("Flt_Col_Flt");
		strThisFilterParms = strSet("FilterParms");
		strThisIn = strSet("InFile");
		strThisFilter = strSet("FilterFile");
		strThisOut = strSet("OutFile");
		strThisLog = strSet("LogFile");
		strThisGood = strSet("GoodFile");
		strThisBad = strSet("BadFile");
		strThisPop = strSet("PopFile");
		intThisOutAppend = intSet("OutAppend", 0);
		intThisLogAppend = intSet("LogAppend", 0);
		intThisGoodAppend = intSet("GoodAppend", 0);
		intThisBadAppend = intSet("BadAppend", 0);
		intThisInputAfterSuccess = intSet("InputAfterSuccess", 0);
		intThisBlockMax = intSet("BlockMax", 100);
		intThisMaxActPerConnection = intSet("MaxActPerConnection", 0);
		intThisSatzIntervall = intSet("SatzIntervall", 0);
		intThisTestDoppelteHeader = intSet("TestDoppelteHeader", 0);
		strThisBlobMarker = strSet("BlobMarker");
		intThisCsvOut = intSet("CsvOut", 1);
		// Set-only, so DataLinesSoFar=9 in [Global] is ignored and 0 is used.
		intThisDataLinesSoFar = intSet("DataLinesSoFar", 0);
		strThisSetUserid = strSet("Userid");
		strThisSetMBN = strSet("MBN");
		strThisSetMandant = strSet("Mandant");
		intThisSetMeldeweg = intSet("Meldeweg", -1);
		// Read with strSetValue rather than strSet so that the PIN never enters objThisSetValues.
		String v = strSetValue("PIN"); // the PIN stays out of toString
		objThisSetPIN = v == null ? null : new HitPinIni(v);
	}

	/** Schreibt DataLinesSoFar in [SetN] der Ini-Datei. */
	public void voidWriteSet(int pintSet, boolean pblnAbort) throws IOException {
		// Writes the field's current value, whatever set was read last; the section name is
		// matched without regard to case.
		voidWrite("Set" + pintSet, "DataLinesSoFar", "" + intThisDataLinesSoFar);
	}

	/** Schreibt StartSet in [Global] der Ini-Datei, wenn gewünscht. */
	public void voidWriteGlobal(boolean pblnStartSet) throws IOException {
		if (pblnStartSet) voidWrite("Global", "StartSet", "" + intThisStartSet);
	}

	/** Replaces the key's line of the section in place, or adds it at the section's end; every other byte stays. */
	private void voidWrite(String pstrSection, String pstrKey, String pstrValue) throws IOException {
		// Updates the in-memory map too, so later lookups see the new value unless a shadow value
		// overrides it.
		svoidPut(objThisIni, pstrSection, pstrKey, pstrValue);
		// ISO-8859-1 maps each byte to one char and back, so the file's bytes survive the round
		// trip whatever its encoding.
		String strText = new String(Files.readAllBytes(Paths.get(strThisIniFile)), StandardCharsets.ISO_8859_1);
		// Added lines use CRLF if the file contains any CRLF, and '\n' otherwise.
		String strEol = strText.contains("\r\n") ? "\r\n" : "\n";
		// The lookbehind split keeps each line's terminator attached, so joining the lines with ""
		// restores the text exactly.
		List<String> astrLines = new ArrayList<>(Arrays.asList(strText.split("(?<=\n)")));
		String strSection = "";
		int intEnd = -1; // index after the section's last non-blank line
		boolean blnFound = false;
		for (int i = 0; i < astrLines.size(); i++) {
			String strLine = astrLines.get(i), s = strLine.trim();
			int j = s.indexOf('=');
			if (s.startsWith("[") && s.endsWith("]")) strSection = s.substring(1, s.length() - 1).trim();
			// Blank lines do not move intEnd, so a new key lands before the blank lines that
			// separate sections.
			if (!strSection.equalsIgnoreCase(pstrSection) || s.isEmpty()) continue;
			intEnd = i + 1;
			// Every matching key line in the section is replaced, not only the first.
			if (j > 0 && !s.startsWith(";") && !s.startsWith("#") && s.substring(0, j).trim().equalsIgnoreCase(pstrKey)) {
				// Keeps the text up to the first '=' and the original line end, and replaces
				// everything in between: " StartSet = 1\r\n" becomes " StartSet =3\r\n".
				astrLines.set(i, strLine.substring(0, strLine.indexOf('=') + 1) + pstrValue + strLine.substring(strLine.replaceFirst("[\r\n]+$", "").length()));
				blnFound = true;
			}
		}
		if (!blnFound) {
			List<String> astrNew = new ArrayList<>();
			// The section does not exist, so a header and the key are appended at the end of the
			// file.
			if (intEnd < 0) {
				intEnd = astrLines.size();
				astrNew.add("[" + pstrSection + "]" + strEol);
			}
			astrNew.add(pstrKey + "=" + pstrValue + strEol);
			// If the section's last line has no terminator (the end of the file), one is added so
			// that the new line starts on a line of its own.
			if (intEnd > 0 && !astrLines.get(intEnd - 1).endsWith("\n")) astrLines.set(intEnd - 1, astrLines.get(intEnd - 1) + strEol);
			astrLines.addAll(intEnd, astrNew);
		}
		Files.write(Paths.get(strThisIniFile), String.join("", astrLines).getBytes(StandardCharsets.ISO_8859_1));
	}

	/** Die Werte des aktuellen Sets, Key=Value je Zeile. */
	public String toString() {
		// Each entry prints as Key=Value, with the key cased as voidReadSet passed it.
		return objThisSetValues.entrySet().stream().map(Object::toString).collect(Collectors.joining("\r\n"));
	}

	public String getLockFile() { return strThisLockFile; }
	public String getProtoFile() { return strThisProtoFile; }
	public String getConnectLogFile() { return strThisConnectLogFile; }
	public String getFileNameIn() { return strThisIn; }
	public String getFileNameFilter() { return strThisFilter; }
	public String getFileNameOut() { return strThisOut; }
	public String getFileNameLog() { return strThisLog; }
	public String getFileNameGood() { return strThisGood; }
	public String getFileNameBad() { return strThisBad; }
	public String getFileNamePop() { return strThisPop; }

	/** PIN des Sets, null wenn der Set keine eigene hat. */
	public HitPinIni objGetSetPIN() { return objThisSetPIN; }
	public String strGetSetPIN() { return objThisSetPIN == null ? null : objThisSetPIN.toString(); }
	/** Die PIN für das nächste Logon. */
	public void voidSetPIN(HitPinIni pobjPIN) { objThisPIN = pobjPIN; }
	public String strGetPIN() { return objThisPIN == null ? null : objThisPIN.toString(); }
}
