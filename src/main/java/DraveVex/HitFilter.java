/*
 * Runs one of several record-level operations on semicolon-separated text files, chosen by a
 * numeric mode code: merging an IN file against a FILTER file in one ordered pass, joining them
 * with the filter rows held in memory, grouping IN rows via HitFilterGrouper, sorting via
 * HitSortFile, or rewriting columns through a Substitutor. sintProcess is the single entry point:
 * it validates the arguments, optionally sorts both files in place, opens every reader and writer,
 * dispatches on the mode, closes all streams in its finally block and returns the number of data
 * rows written. The first line of each file is handled as a header. Keys come from sstrGetCol and
 * are ordered by sintCompare, where a null key, meaning an exhausted file, sorts after every
 * value. Two optional side files collect IN lines according to how each one was classified.
 */
package DraveVex;

import HitUpros.CsvTokenizer;
import HitUpros.HitException;
import HitUpros.HitHelpers;
import HitUpros.HitPopListe;
import HitUpros.subst.BnrSubst;
import HitUpros.subst.LomSubst;
import HitUpros.subst.Substitutor;
import HitUpros.subst.SubstitutorException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Vector;

/**
 * All members are static; the only shared state is the one-time locale flag used by checkLocale.
 */
public class HitFilter {


	/**
	 * getFilterName has no label for this code, so isValidFilter reports it as invalid.
	 */
	public final static int NO_FILTER = 0;
	public final static int COPY_IN = 1;
	
	/**
	 * Modes 2 to 7 walk IN and FILTER side by side in a single pass, so both files must ascend by
	 * key; the names tell which side's line is written when a key occurs only in IN, only in
	 * FILTER or in both.
	 */
	public final static int COPY_IN_IF_EXIST_FLT = 2;
	public final static int COPY_FLT_IF_EXIST_IN = 3;
	public final static int COPY_IN_IF_NOT_EXIST_FLT = 4;
	public final static int COPY_IN_OR_FLT_IN_IF_BOTH = 5;
	public final static int COPY_IN_OR_FLT_FLT_IF_BOTH = 6;
	public final static int COPY_IN_XOR_FLT = 7;
	
	/**
	 * Join modes read every filter line into memory and pair each IN line with each filter line of
	 * equal key; the LEFT, RIGHT and FULL variants also emit unmatched lines padded with empty
	 * fields.
	 */
	public final static int JOIN_IN_AND_FLT = 8;
	public final static int JOIN_LEFT_IN_AND_FLT = 9;
	public final static int JOIN_RIGHT_IN_AND_FLT = 10;
	public final static int JOIN_FULL_IN_AND_FLT = 11;
	
	/**
	 * Grouping reads IN in key order and writes one result line per run of equal keys, built by
	 * HitFilterGrouper, which receives the filter reader.
	 */
	public final static int GROUP = 12;
	
	/**
	 * Each SORT_AND_ code equals its unsorted counterpart plus 20 (SORT_AND_COPY_IN is 21, COPY_IN
	 * is 1) and first sorts IN and FILTER in place; sintProcess lists every code case by case and
	 * never computes this offset.
	 */
	public final static int SORT_ONLY = 20;
	public final static int SORT_AND_COPY_IN = 21;
	public final static int SORT_AND_COPY_IN_IF_EXIST_FLT = 22;
	public final static int SORT_AND_COPY_FLT_IF_EXIST_IN = 23;
	public final static int SORT_AND_COPY_IN_IF_NOT_EXIST_FLT = 24;
	public final static int SORT_AND_COPY_IN_OR_FLT_IN_IF_BOTH = 25;
	public final static int SORT_AND_COPY_IN_OR_FLT_FLT_IF_BOTH = 26;
	public final static int SORT_AND_COPY_IN_XOR_FLT = 27;
	public final static int SORT_AND_JOIN_IN_AND_FLT = 28;
	public final static int SORT_AND_JOIN_LEFT_IN_AND_FLT = 29;
	public final static int SORT_AND_JOIN_RIGHT_IN_AND_FLT = 30;
	public final static int SORT_AND_JOIN_FULL_IN_AND_FLT = 31;
	
	/**
	 * Substitution modes open no filter reader; the filter file path instead names where
	 * Substitutor state is loaded from and saved to.
	 */
	public final static int SUBSTITUTE_BNRS = 90;
	public final static int SUBSTITUTE_LOMS = 91;
	

	/**
	 * Set by the first checkLocale call so the locale warning is logged once rather than on every
	 * comparison.
	 */
	private
		static boolean sboolLocaleChecked=false;
	
	
	/**
	 * Maps a mode code to its German description, or null for NO_FILTER and any unlisted code;
	 * each suffix is appended only when its flag equals exactly 1. For example (2,1,0) gives
	 * "Kopiere IN wenn in Filter, ohne Dubletten", while (2,2,1) gets only ", numerischer
	 * Vergleich" appended, since 2 is not 1.
	 */
	public static String getFilterName(int pintFilterType, int pintFilterDistinct, int pintFilterNumeric) {
		String strName=null;
		switch (pintFilterType) {
			case NO_FILTER:
				strName=null;
				break;
			case COPY_IN:
				strName="Kopiere IN ohne Filter";
				break;
			case COPY_IN_IF_EXIST_FLT:
				strName="Kopiere IN wenn in Filter";
				break;
			case COPY_IN_IF_NOT_EXIST_FLT:
				strName="Kopiere IN wenn nicht in Filter";
				break;
			case COPY_IN_OR_FLT_IN_IF_BOTH:
				strName="Kopiere IN wenn in IN oder Filter";
				break;
			case COPY_IN_OR_FLT_FLT_IF_BOTH:
				strName="Kopiere Filter wenn in IN oder Filter";
				break;
			case COPY_IN_XOR_FLT:
				strName="Kopiere entweder IN oder Filter aber nicht beide";
				break;
			case COPY_FLT_IF_EXIST_IN:
				strName="Kopiere Filter wenn in IN";
				break;
			case JOIN_IN_AND_FLT: 
				strName="Verbinde IN und Filter wenn in beiden";
				break;
			case JOIN_LEFT_IN_AND_FLT: 
				strName="Verbinde IN und Filter wenn in beiden oder nur IN";
				break;
			case JOIN_RIGHT_IN_AND_FLT: 
				strName="Verbinde IN und Filter wenn in beiden oder nur Filter";
				break;
			case JOIN_FULL_IN_AND_FLT: 
				strName="Verbinde IN und Filter wenn in beiden oder IN oder Filter";
				break;
			case GROUP: 
				strName="Bilde eine Gruppe entsprechend IN-Spalten, aggregiere gemäß Angaben im Filterfile";
				break;
			case SORT_ONLY:
				strName="Sortiere IN ohne Filter";
				break;
			case SORT_AND_COPY_IN:
				strName="Sortiere vorab, dann kopiere IN und kopiere IN ohne Filter, sortiert vorab";
				break;
			case SORT_AND_COPY_IN_IF_EXIST_FLT:
				strName="Sortiere vorab, dann kopiere IN wenn in Filter, sortiert vorab";
				break;
			case SORT_AND_COPY_FLT_IF_EXIST_IN:
				strName="Sortiere vorab, dann kopiere Filter wenn in IN, sortiert vorab";
				break;
			case SORT_AND_COPY_IN_IF_NOT_EXIST_FLT:
				strName="Sortiere vorab, dann kopiere IN wenn nicht in Filter, sortiert vorab";
				break;
			case SORT_AND_COPY_IN_OR_FLT_IN_IF_BOTH:
				strName="Sortiere vorab, dann kopiere IN wenn in IN oder Filter, sortiert vorab";
				break;
			case SORT_AND_COPY_IN_OR_FLT_FLT_IF_BOTH:
				strName="Sortiere vorab, dann kopiere Filter wenn in IN oder Filter, sortiert vorab";
				break;
			case SORT_AND_COPY_IN_XOR_FLT:
				strName="Sortiere vorab, dann kopiere entweder IN oder Filter aber nicht beide, sortiert vorab";
				break;
			case SORT_AND_JOIN_IN_AND_FLT:
				strName="Sortiere vorab, dann verbinde IN und Filter wenn in beiden, sortiert vorab";
				break;
			case SORT_AND_JOIN_LEFT_IN_AND_FLT:
				strName="Sortiere vorab, dann verbinde IN und Filter wenn in beiden oder nur IN, sortiert vorab";
				break;
			case SORT_AND_JOIN_RIGHT_IN_AND_FLT:
				strName="Sortiere vorab, dann verbinde IN und Filter wenn in beiden oder nur Filter, sortiert vorab";
				break;
			case SORT_AND_JOIN_FULL_IN_AND_FLT:
				strName="Sortiere vorab, dann verbinde IN und Filter wenn in beiden oder IN oder Filter, sortiert vorab";
				break;
			case SUBSTITUTE_BNRS:
				strName="Ersetze BNRs durch andere";
				break;
			case SUBSTITUTE_LOMS:
				strName="Ersetze LOMs durch ILAND-kompatible andere";
				break;

			
			default:
				strName=null;
				break;
		}
		if (strName==null) return null;
		if (pintFilterDistinct == 1) strName += ", ohne Dubletten";
		if (pintFilterNumeric == 1) strName += ", numerischer Vergleich";
		return strName;
	}

	/**
	 * Validity is defined by getFilterName returning a label, so a new mode needs a case there
	 * too, or sintProcess rejects it.
	 */
	public static boolean isValidFilter(int pintFilterType) {
		return getFilterName(pintFilterType,0,0)!=null;
	}

	
	

	/**
	 * pintaInCols and pintaFltCols are 1-based key columns, and each append flag takes effect only
	 * when it is 1. In merge modes pintDistinct above 0 skips repeated IN keys and above 1 also
	 * repeated filter keys; pintNumeric of 1 compares keys as decimals. Null paths for the filter,
	 * in-filter, copied and pop files are allowed. The returned count excludes header lines, and
	 * every failure surfaces as HitException.
	 */
	public static int sintProcess(int pintFilterType,int pintDistinct,int pintNumeric, int[] pintaFltCols, int[] pintaInCols, String pstrInFile, String pstrFilterFile, String pstrFilterParms, String pstrOutFile, int pintOutAppend, String pstrLogFile, int pintLogAppend, String pstrInFilterFile,int pintInFileAppend,String pstrCopiedFile,int pintCopiedAppend, String pstrPopFile) throws HitException {
		BufferedReader objInReader=null;
		BufferedReader objFilterReader=null;
		HitPopWriter objOutWriter=null;
		PrintWriter objLogWriter=null;
		PrintWriter objInFileWriter=null;
		PrintWriter objFltFileWriter=null;
		
		int intFiltered=0;
		int intInLine=0;
		int intFilterLine=0;
		boolean boolDistinct=pintDistinct==1;

		// Only these three paths are mandatory; the other paths may be null, in which case the
		// matching reader or writer stays null.
		if (pstrInFile==null)  throw new HitException(3,"Fehler: Input-Datei (INFILE) nicht angegeben");
		if (pstrOutFile==null) throw new HitException(3,"Fehler: Output-Datei (OUFILE) nicht angegeben");
		if (pstrLogFile==null) throw new HitException(3,"Fehler: Log-Datei (LOGFILE) nicht angegeben");
		if (!isValidFilter(pintFilterType)) throw new HitException("FilterArt="+pintFilterType+" ist unbekannt.");

		if (pintFilterType==NO_FILTER) return intFiltered;
		switch (pintFilterType) {
			case HitFilter.SORT_AND_COPY_IN:
			case HitFilter.SORT_AND_COPY_IN_IF_EXIST_FLT:
			case HitFilter.SORT_AND_COPY_IN_IF_NOT_EXIST_FLT:
			case HitFilter.SORT_AND_COPY_IN_OR_FLT_IN_IF_BOTH:
			case HitFilter.SORT_AND_COPY_IN_OR_FLT_FLT_IF_BOTH:
			case HitFilter.SORT_AND_COPY_IN_XOR_FLT:
			case HitFilter.SORT_AND_COPY_FLT_IF_EXIST_IN:
			case HitFilter.SORT_AND_JOIN_IN_AND_FLT:
			case HitFilter.SORT_AND_JOIN_LEFT_IN_AND_FLT:
			case HitFilter.SORT_AND_JOIN_RIGHT_IN_AND_FLT:
			case HitFilter.SORT_AND_JOIN_FULL_IN_AND_FLT:
				// The sort overwrites the source files themselves, so after this step IN and
				// FILTER are replaced by sorted versions even if later steps fail. boolDistinct is
				// true only when pintDistinct is exactly 1, so a value of 2 passes false to the
				// sort.
				DraveVexMain.svoidProtokoll("Sortiere INFILE (inplace!) ...",1);
				try {
					HitSortFile.sintSortFile(pstrInFile, pstrInFile, pintaInCols, pintNumeric, boolDistinct);
				} catch (Exception ex) {
					throw new HitException(3,"Fehler beim Sortieren des INFILE:"+ex.toString());
				}
				if (pstrFilterFile!=null) {
					DraveVexMain.svoidProtokoll("Sortiere FILTERFILE (inplace!) ...",1);
					try {
						HitSortFile.sintSortFile(pstrFilterFile, pstrFilterFile, pintaFltCols, pintNumeric, boolDistinct);
					} catch (Exception ex) {
						throw new HitException(3,"Fehler beim Sortieren des FILTERFILE:"+ex.toString());
					}
				}
				break;
		}
		
		try {
		// The filter reader is null in substitution modes and whenever pstrFilterFile is null,
		// because sobjOpenBufferedReader returns null for a null path.
		objInReader=sobjOpenBufferedReader(pstrInFile); 
		switch (pintFilterType) {
		case HitFilter.SUBSTITUTE_BNRS:
		case HitFilter.SUBSTITUTE_LOMS:
			objFilterReader=null;
			break;
		default:
			objFilterReader=sobjOpenBufferedReader(pstrFilterFile);
			break;
		}
		// Without append, FileOutputStream empties the output file here, before any row is
		// processed, so a run that fails later leaves it truncated or partial.
		objOutWriter=sobjOpenHitPopWriter(pstrOutFile,pintOutAppend==1,HitPopListe.fromPopFile(pstrPopFile,null));
		objLogWriter=sobjOpenPrintWriter(pstrLogFile,pintLogAppend==1);
		// Both side writers are null when their path is null; every write to them below is guarded
		// for that.
		objInFileWriter=sobjOpenPrintWriter(pstrInFilterFile,pintInFileAppend==1);
		objFltFileWriter=sobjOpenPrintWriter(pstrCopiedFile,pintCopiedAppend==1);
			objLogWriter.println(
				"Filter: FilterArt="+pintFilterType
				+", FilterDistinct="+pintDistinct
				+", Flt_Col_In="+(pintaInCols==null?"<null>":HitHelpers.sstrToString(pintaInCols))
				+", Flt_Col_Flt="+(pintaFltCols==null?"<null>":HitHelpers.sstrToString(pintaFltCols))
				+", INfile="+pstrInFile
				+", FILTERfile="+pstrFilterFile
				+", OUTfile="+pstrOutFile
			);
			objLogWriter.flush();

			String strInLine;
			String strFilterLine;
			String strLastInVal;
			String strAktInVal;
			String strLastFltVal;
			String strAktFltVal;
			
			switch (pintFilterType) {
				case HitFilter.COPY_IN:
				case HitFilter.COPY_IN_IF_EXIST_FLT:
				case HitFilter.COPY_FLT_IF_EXIST_IN:
				case HitFilter.COPY_IN_IF_NOT_EXIST_FLT:
				case HitFilter.COPY_IN_OR_FLT_IN_IF_BOTH:
				case HitFilter.COPY_IN_OR_FLT_FLT_IF_BOTH:
				case HitFilter.COPY_IN_XOR_FLT:
				case HitFilter.SORT_AND_COPY_IN:
				case HitFilter.SORT_AND_COPY_IN_IF_EXIST_FLT:
				case HitFilter.SORT_AND_COPY_FLT_IF_EXIST_IN:
				case HitFilter.SORT_AND_COPY_IN_IF_NOT_EXIST_FLT:
				case HitFilter.SORT_AND_COPY_IN_OR_FLT_IN_IF_BOTH:
				case HitFilter.SORT_AND_COPY_IN_OR_FLT_FLT_IF_BOTH:
				case HitFilter.SORT_AND_COPY_IN_XOR_FLT:
					// The first line of each file is its header. Modes that copy the filter line
					// on a shared key take the FILTER header; all others, including
					// COPY_IN_XOR_FLT, take the IN header.
					strInLine=(objInReader==null?null:objInReader.readLine());
					strFilterLine=objFilterReader==null?null  :objFilterReader.readLine();
					if (strInLine!=null) {
						switch (pintFilterType) {
							case HitFilter.SORT_AND_COPY_IN:
							case HitFilter.SORT_AND_COPY_IN_IF_EXIST_FLT:
							case HitFilter.SORT_AND_COPY_IN_IF_NOT_EXIST_FLT:
							case HitFilter.SORT_AND_COPY_IN_OR_FLT_IN_IF_BOTH:
							case HitFilter.SORT_AND_COPY_IN_XOR_FLT:
							case HitFilter.COPY_IN:
							case HitFilter.COPY_IN_IF_EXIST_FLT:
							case HitFilter.COPY_IN_IF_NOT_EXIST_FLT:
							case HitFilter.COPY_IN_OR_FLT_IN_IF_BOTH:
							case HitFilter.COPY_IN_XOR_FLT:
								objOutWriter.printHeadline(strInLine);
								break;
							default:
								break;
						}
						strInLine=objInReader.readLine(); intInLine++;
					}
					if (strFilterLine!=null) {
						switch (pintFilterType) {
							case HitFilter.SORT_AND_COPY_FLT_IF_EXIST_IN:
							case HitFilter.SORT_AND_COPY_IN_OR_FLT_FLT_IF_BOTH:
							case HitFilter.COPY_FLT_IF_EXIST_IN:
							case HitFilter.COPY_IN_OR_FLT_FLT_IF_BOTH:
								objOutWriter.printHeadline(strFilterLine);
								break;
							default:
								break;
						}
						strFilterLine=objFilterReader.readLine();intFilterLine++;
					}
					strLastInVal=null;
					strAktInVal=null;
					strLastFltVal=null;
					strAktFltVal=null;

					// The loop runs until both files are exhausted; an exhausted side yields a
					// null key, which sorts last, so the rest of the other file is classified line
					// by line as one-sided.
					while (strInLine!=null || strFilterLine!=null) {
						strLastInVal=strAktInVal;
						strAktInVal=sstrGetCol(strInLine, pintaInCols);
						// COPY_IN skips this block, so strAktFltVal stays null and every IN line
						// compares as smaller: all IN lines are written and only IN advances. Once
						// IN ends, null against null compares 0 and both sides advance, draining
						// the filter without output.
						if (pintFilterType!=COPY_IN) {
							strLastFltVal=strAktFltVal;
							strAktFltVal=sstrGetCol(strFilterLine, pintaFltCols);
							// Consecutive keys within one file may be equal but never descending
							// under the same comparison the merge uses; a descending pair aborts
							// the run with a HitException.
							if (strLastInVal!=null && HitFilter.sintCompare(strLastInVal,strAktInVal,pintNumeric)>0) {
								throw new HitException(3, "Fehler: Sortierung in In-Datei <"+pstrInFile+"> nicht korrekt! Akt="+strAktInVal+", Last="+strLastInVal+";");
							}
							if (strLastFltVal!=null && HitFilter.sintCompare(strLastFltVal,strAktFltVal,pintNumeric)>0) {
								throw new HitException(3, "Fehler: Sortierung in Filter-Datei <"+pstrFilterFile+"> nicht korrekt! Akt="+strAktFltVal+", Last="+strLastFltVal+";");
							}
						}
						
						// Negative means the key is only in IN at this position, positive only in
						// FILTER, zero in both; since null never compares equal to a value, zero
						// always means both lines exist. Example: "a" against "b" gives -1.
						int intCompare=sintCompare(strAktInVal,strAktFltVal,pintNumeric);
						switch (pintFilterType) {
						case HitFilter.COPY_IN:
						case HitFilter.SORT_AND_COPY_IN:
							// filter-only lines, and those after the end of IN, are dropped
							if (strInLine==null || intCompare>0) break;
							intFiltered++;
							objOutWriter.println(strInLine);
							if (objInFileWriter!=null) {objInFileWriter.println(strInLine);}
							break;
						case HitFilter.COPY_IN_IF_EXIST_FLT:
						case HitFilter.COPY_FLT_IF_EXIST_IN:
						case HitFilter.SORT_AND_COPY_IN_IF_EXIST_FLT:
						case HitFilter.SORT_AND_COPY_FLT_IF_EXIST_IN:
							// IN key absent from FILTER: nothing goes to the output, only the IN
							// line to the copied file, in both the IN and the FLT variant.
							if (intCompare<0) {
								if (objFltFileWriter!=null) {objFltFileWriter.println(strInLine);}
								break;
							}
							if (intCompare>0) break;
							intFiltered++;
							// On a shared key the _IN_IF_EXIST_FLT variants write the IN line and
							// the _FLT_IF_EXIST_IN variants the filter line; the in-filter file
							// receives the IN line either way.
							objOutWriter.println(pintFilterType==HitFilter.COPY_IN_IF_EXIST_FLT || pintFilterType==HitFilter.SORT_AND_COPY_IN_IF_EXIST_FLT ? strInLine : strFilterLine);
							if (objInFileWriter!=null) {objInFileWriter.println(strInLine);}
							break;
						case HitFilter.COPY_IN_IF_NOT_EXIST_FLT:
						case HitFilter.SORT_AND_COPY_IN_IF_NOT_EXIST_FLT:
							if (intCompare<0) {
								intFiltered++;
								objOutWriter.println(strInLine);
								if (objInFileWriter!=null) {objInFileWriter.println(strInLine);}
								break;
							}
							if (intCompare>0) break;
							// IN lines whose key exists in FILTER are kept out of the output and
							// recorded in the copied file instead.
							if (objFltFileWriter!=null) {objFltFileWriter.println(strInLine);}
							break;
						case HitFilter.COPY_IN_OR_FLT_IN_IF_BOTH:
						case HitFilter.SORT_AND_COPY_IN_OR_FLT_IN_IF_BOTH:
							if (intCompare<0) {
								intFiltered++;
								objOutWriter.println(strInLine);
								if (objInFileWriter!=null) {objInFileWriter.println(strInLine);}
								break;
							}
							if (intCompare>0) {
								intFiltered++;
								// Filter-only lines reach the output but no side file, since the
								// side files only ever receive IN lines.
								objOutWriter.println(strFilterLine);
								break;
							}
							// On a shared key the IN line is written once and the filter line is
							// consumed unwritten, because both sides advance.
							intFiltered++;
							objOutWriter.println(strInLine);
							if (objInFileWriter!=null) {objInFileWriter.println(strInLine);}
							break;
						case HitFilter.COPY_IN_OR_FLT_FLT_IF_BOTH:
						case HitFilter.SORT_AND_COPY_IN_OR_FLT_FLT_IF_BOTH:
							if (intCompare<0) {
								intFiltered++;
								objOutWriter.println(strInLine);
								if (objInFileWriter!=null) {objInFileWriter.println(strInLine);}
								break;
							}
							if (intCompare>0) {
								intFiltered++;
								objOutWriter.println(strFilterLine);
								break;
							}
							intFiltered++;
							// On a shared key the filter line is written while the in-filter file
							// still records the IN line.
							objOutWriter.println(strFilterLine);
							if (objInFileWriter!=null) {objInFileWriter.println(strInLine);}
							break;
						case HitFilter.COPY_IN_XOR_FLT:
						case HitFilter.SORT_AND_COPY_IN_XOR_FLT:
							if (intCompare<0) {
								intFiltered++;
								objOutWriter.println(strInLine);
								if (objInFileWriter!=null) {objInFileWriter.println(strInLine);}
								break;
							}
							if (intCompare>0) {
								intFiltered++;
								objOutWriter.println(strFilterLine);
								break;
							}
							// Shared keys produce no output; the IN line is recorded in the copied
							// file.
							if (objFltFileWriter!=null) {objFltFileWriter.println(strInLine);}
							break;
						default:
							// Reached only by a code present in the outer merge case group but
							// missing from this switch.
							throw new HitException(3,"Interner Fehler sintProcess() #1; FilterArt="+pintFilterType+"?!");
						}
						// advance the side(s) holding the smaller key, optionally skipping duplicate keys
						if (intCompare<=0) {
							// Equal keys pair off one to one, because an equal comparison advances
							// each side once. Example with pintDistinct 0 in COPY_IN_IF_EXIST_FLT:
							// IN keys a,a against filter key a; the first a matches and is
							// written, the second a then meets the next filter key or null,
							// compares smaller and goes to the copied file.
							strInLine=objInReader.readLine();intInLine++;
							// Following IN lines are skipped when their key is equal by
							// String.equals, not sintCompare, so with numeric comparison "1" and
							// "1.0" are not treated as duplicates. Skipped lines reach neither the
							// output nor a side file.
							if (pintDistinct>0) {
								String strNextInVal=sstrGetCol(strInLine, pintaInCols);
								while (strNextInVal!=null && strNextInVal.equals(strAktInVal)) {
									strInLine=objInReader.readLine();intInLine++;
									strNextInVal=sstrGetCol(strInLine, pintaInCols);
								}
							}
						}
						if (intCompare>=0) {
							strFilterLine=objFilterReader.readLine();intFilterLine++;
							// Repeated filter keys are skipped only when pintDistinct is above 1.
							if (pintDistinct>1) {
								String strNextFltVal=sstrGetCol(strFilterLine, pintaFltCols);
								while (strNextFltVal!=null && strNextFltVal.equals(strAktFltVal)) {
									strFilterLine=objFilterReader.readLine();intFilterLine++;
									strNextFltVal=sstrGetCol(strFilterLine, pintaFltCols);
								}
							}
						}
						// The carriage return makes the progress counters overwrite the same
						// console line.
						System.out.print("   filtere  #"+intInLine+" <-> #"+intFilterLine+" \r");
					}
					System.out.flush();
					objLogWriter.println("Beendet: Rows="+intFiltered);
					break;
					
				case HitFilter.JOIN_IN_AND_FLT:
				case HitFilter.JOIN_LEFT_IN_AND_FLT:
				case HitFilter.JOIN_RIGHT_IN_AND_FLT:
				case HitFilter.JOIN_FULL_IN_AND_FLT:
				case HitFilter.SORT_AND_JOIN_IN_AND_FLT:
				case HitFilter.SORT_AND_JOIN_LEFT_IN_AND_FLT:
				case HitFilter.SORT_AND_JOIN_RIGHT_IN_AND_FLT:
				case HitFilter.SORT_AND_JOIN_FULL_IN_AND_FLT:
					// Both header lines are read here; their column counts define the padding
					// written for unmatched rows.
					strInLine=(objInReader  ==null?null:objInReader.readLine());
					strFilterLine=(objFilterReader==null?null:objFilterReader.readLine());
					
					// Counts the header fields with the same separator settings sstrGetCol uses.
					int intColCountInFile = new CsvTokenizer(strInLine    , ';', CsvTokenizer.scachrTrenn_D_HK, false, true).intCountTokens();
					int intColCountFltFile= new CsvTokenizer(strFilterLine, ';', CsvTokenizer.scachrTrenn_D_HK, false, true).intCountTokens();
					int intAllTokens=intColCountInFile>intColCountFltFile?intColCountInFile:intColCountFltFile;
					StringBuffer objBuffer=new StringBuffer(intAllTokens);
					
					String  strInFillerValues = null;
					String  strFltFillerValues= null;

					// After the loop, the filler for a file of n columns holds n-1 semicolons,
					// that is n empty fields. Example: IN has 3 columns, FILTER 2; at i=2 the
					// filter filler becomes ";" and at i=3 the IN filler ";;". The StringBuffer
					// size argument only presizes it.
					for (int i=1;i<=intAllTokens;i++) {
						if (i==intColCountInFile) strInFillerValues=objBuffer.toString();
						if (i==intColCountFltFile)strFltFillerValues=objBuffer.toString();
						objBuffer.append(';');
					}

					// If either header is missing, no row is written and the count stays 0.
					if (strInLine!=null && strFilterLine!=null) {
						objOutWriter.print(strInLine);
						objOutWriter.print(";");
						objOutWriter.printHeadline(strFilterLine);

						// vList holds the filter lines and vListSort their keys at the same
						// indexes, so each filter key is extracted once rather than once per
						// comparison.
						Vector<String> vList=new Vector<String>();
						Vector<String> vListSort=new Vector<String>();
						boolean blnListSort=true;
						strAktFltVal=null;
						while ((strFilterLine =objFilterReader.readLine())!=null) {
							intFilterLine++;
							vList.addElement(strFilterLine);
							strLastFltVal =strAktFltVal;
							strAktFltVal  =sstrGetCol(strFilterLine, pintaFltCols);
							vListSort.addElement(strAktFltVal);
							// Only the first descending pair is logged; from then on each IN line
							// is compared with every filter line, costing IN lines times filter
							// lines comparisons.
							if (blnListSort && strLastFltVal!=null && HitFilter.sintCompare(strAktFltVal,strLastFltVal,pintNumeric)<0) {
								blnListSort=false;
								objLogWriter.println("Filterdatei ist nicht sortiert! Zeile #" + intFilterLine + " ist \'kleiner\' als vorhergehende (\""+strAktFltVal+"\", vorher \""+strLastFltVal+"\", FilterNumeric="+pintNumeric+").\n-> MUSS nun bei JEDER Datenzeile über ALLE Filterzeilen laufen.");
								objLogWriter.flush();
							}
							System.out.print("   lese Filter  #" + intFilterLine + " \r");
						}
						
						int intFltListSize=vList.size();
						// Marks which filter lines matched at least one IN line, for the RIGHT and
						// FULL pass after the IN loop.
						boolean[] baMatch = new boolean[intFltListSize];

						int intAkt=0;
						strInLine=objInReader.readLine();intInLine++;
						while (strInLine!=null) {
							System.out.print("   verschneide  #" + intInLine + " mit "+intFilterLine+(intFilterLine==1?" Filterzeile":" Filterzeilen")+" \r");
							strAktInVal=sstrGetCol(strInLine, pintaInCols);
							int intTrefferGesamt=0;
							
							// With a sorted filter list the scan resumes at the previous IN line's
							// first match, which relies on IN keys ascending, as the SORT_AND_
							// modes ensure.
							int i=intAkt;
							intAkt=-1;
							for (;i<intFltListSize;i++) {
								strFilterLine=vList.elementAt(i);
								int intCompare=HitFilter.sintCompare(strAktInVal,vListSort.elementAt(i),pintNumeric);
								if (intCompare<0) {
									// a sorted filter list holds no later match
									if (blnListSort) break;
								} else if (intCompare==0) {
									// Remembers the first matching index, so an IN line with the
									// same key as its predecessor can start from there.
									if (intAkt<0) intAkt=i;
									intTrefferGesamt++;

									objOutWriter.print(strInLine);
									objOutWriter.print(";");
									objOutWriter.println(strFilterLine);
									baMatch[i]=true;
								}
							}

							// next input line starts at the first match, otherwise at the top
							if (!blnListSort || intAkt<0) intAkt=0;

							// An IN line without a match is padded with the filter filler in LEFT
							// and FULL modes and counted as one row; in every join mode it is
							// recorded in the copied file, even when it was also written.
							if (intTrefferGesamt==0) {
								switch (pintFilterType) {
								case HitFilter.JOIN_LEFT_IN_AND_FLT:
								case HitFilter.SORT_AND_JOIN_LEFT_IN_AND_FLT:
								case HitFilter.JOIN_FULL_IN_AND_FLT:
								case HitFilter.SORT_AND_JOIN_FULL_IN_AND_FLT:
									intTrefferGesamt++;									
									objOutWriter.print(strInLine);
									objOutWriter.print(";");
									objOutWriter.println(strFltFillerValues);
								}
								if (objFltFileWriter!=null) {objFltFileWriter.println(strInLine);}
							} else 
								if (objInFileWriter!=null) {objInFileWriter.println(strInLine);}
							// Adds one row per match: an IN line matching three filter lines adds
							// 3.
							intFiltered+=intTrefferGesamt;
							strInLine=objInReader.readLine();intInLine++;
						}

						// After all IN lines, RIGHT and FULL write each never-matched filter line,
						// in file order, behind the IN filler.
						if (pintFilterType==HitFilter.JOIN_RIGHT_IN_AND_FLT
								|| pintFilterType==HitFilter.SORT_AND_JOIN_RIGHT_IN_AND_FLT
								|| pintFilterType==HitFilter.JOIN_FULL_IN_AND_FLT
								|| pintFilterType==HitFilter.SORT_AND_JOIN_FULL_IN_AND_FLT) {
							for (int bmi=0;bmi<intFltListSize;bmi++) {
								if(!baMatch[bmi]) {
									strFilterLine=vList.elementAt(bmi);
		
									intFiltered++;
									
									objOutWriter.print(strInFillerValues);
									objOutWriter.print(";");
									objOutWriter.println(strFilterLine);
								}
							}
						}
						System.out.flush();
					}
					objLogWriter.println("Beendet: Rows="+intFiltered);
					break;

				case HitFilter.GROUP:
					strInLine=(objInReader  ==null?null:objInReader.readLine());
					// The grouper receives the filter reader, the IN path and the IN header; its
					// headline replaces the IN header in the output.
					HitFilterGrouper objGroup=new HitFilterGrouper(objFilterReader,pstrInFile,strInLine);

					if (strInLine!=null) {
						objOutWriter.printHeadline(objGroup.strGetHeadline());
						strInLine=objInReader.readLine(); intInLine++;
					}

					strAktInVal=null;
					while (strInLine!=null) {
						strLastInVal=strAktInVal;
						strAktInVal=sstrGetCol(strInLine, pintaInCols);
						// Only each group's first line is checked, against the previous group's
						// key, because later equal-key lines are consumed by the inner loop below.
						if (strLastInVal!=null && sintCompare(strLastInVal,strAktInVal,pintNumeric)>0) {
							throw new HitException(3, "Fehler: Sortierung in In-Datei <"+pstrInFile+"> nicht korrekt! Akt="+strAktInVal+", Last="+strLastInVal+";");
						}

						// The group collected in the previous pass is written, if the grouper
						// reports rows, before the new key's first line is passed with true and
						// its followers with false.
						if (objGroup.intGetRowCount()>0) {
							objOutWriter.println(objGroup.strGetResult());
							intFiltered++;
						}
						objGroup.voidProcessLine(true,strInLine);
						
						strInLine=objInReader.readLine();
						intInLine++;

						// collect all following lines with the same group key
						String strNextInVal=sstrGetCol(strInLine, pintaInCols);
						while (strNextInVal!=null && strNextInVal.equals(strAktInVal)) { 
							objGroup.voidProcessLine(false,strInLine);
							strInLine=objInReader.readLine();
							intInLine++;
							strNextInVal=sstrGetCol(strInLine, pintaInCols);
						}
						System.out.print("   gruppiere  #"+intInLine+" <-> #"+intFilterLine+" \r");
					}
					
					// Writes the last group, which no following key triggers. For keys a,a,b the a
					// group is written when b starts and the b group here, given the grouper
					// counts their rows.
					if (objGroup.intGetRowCount()>0) {
						objOutWriter.println(objGroup.strGetResult());
						intFiltered++;
					}
					
					System.out.flush();
					objLogWriter.println("Beendet: Rows="+intFiltered);
					break;
					
					

				case SORT_ONLY:
					try {
						// HitSortFile writes the output file and its returned count becomes the
						// result; boolDistinct is set only when pintDistinct is exactly 1.
						intFiltered = HitSortFile.sintSortFile(pstrInFile, pstrOutFile, pintaInCols, pintNumeric, boolDistinct);
					} catch (Exception ex) {
						throw new HitException(3, "Fehler beim Sortieren des INFILE: "+ex.toString());
					}
					objLogWriter.println("Beendet: Rows="+intFiltered);
					break;
					
				case SUBSTITUTE_BNRS: 
				case SUBSTITUTE_LOMS:
					strInLine=(objInReader  ==null?null:objInReader.readLine());
					Substitutor objSubstitutor=null;
					// The parameters are a start number and an optional second token, where
					// exactly "1" enables alpha. The BNR start is parsed as BigDecimal, the LOM
					// start as BigInteger, so a fractional LOM start such as 1.5 fails.
					CsvTokenizer objFilterParms=new CsvTokenizer(pstrFilterParms);
					if (pintFilterType==HitFilter.SUBSTITUTE_BNRS) {
						try {
							BigDecimal bnrStart=new BigDecimal(objFilterParms.strNextToken());
							boolean alpha=false;
							if (objFilterParms.boolHasMoreTokens()) {
								alpha=objFilterParms.strNextToken().equals("1");
							}
							
							objSubstitutor = new BnrSubst(bnrStart,alpha);
							
						} catch (Exception ex) {
							// A missing or unparsable start token ends up here; the message is
							// also written into the output file before the exception propagates.
							String strError = "FilterArt=" + pintFilterType
									             + " - Fehler bei [FilterParms], Start-BNR erforderlich, z.B: 276091110000001";
							objOutWriter.println("Fehler: "+strError);
							throw new HitException(strError);
						}
					} else if (pintFilterType==HitFilter.SUBSTITUTE_LOMS) {
						try {
							BigInteger lomStart=new BigInteger(objFilterParms.strNextToken());
							boolean alpha=false;
							if (objFilterParms.boolHasMoreTokens()) {
								alpha=objFilterParms.strNextToken().equals("1");
							}
							objSubstitutor = new LomSubst(lomStart,alpha);
							
						} catch (Exception ex) {
							String strError = "FilterArt=" + pintFilterType
									             + " - Fehler bei [FilterParms], Start-LOM erforderlich, ggf. 0 oder 1 für Alpha-Darstellung, z.B: 270060911100001;1";
							objOutWriter.println("Fehler: "+strError);
							throw new HitException(strError);
						}

					}
					
					// When the filter file holds a stored substitutor, it must equal the one built
					// from the parameters, and the loaded object then replaces it.
					if (!HitHelpers.sblnIsEmpty(pstrFilterFile) && objSubstitutor!=null) {
						Substitutor objIOSubstitutor=null;
						if (Substitutor.substitutorExists(pstrFilterFile)) {
							try {
								objLogWriter.println("Lade Substitutor-Daten aus "+pstrFilterFile);
								objIOSubstitutor = Substitutor.load(pstrFilterFile);
							} catch (SubstitutorException e) {
								String strError = "Fehler beim Laden des Substitutors aus \"" +pstrFilterFile+"\": " + e;
								objOutWriter.println("Fehler: "+strError);
								throw new HitException(strError);
							}
						}
						if (objIOSubstitutor!=null) {
							if (!objIOSubstitutor.equals(objSubstitutor)) {
								String strError = 	  "FilterArt="  + pintFilterType
						             + " - Fehler bei [FilterParms], angegebener Substitutor passt nicht zum geladenen!\n"
								     +   "\tangegebener: " + objSubstitutor
								     + "\n"
								     + "\t  geladener: " + objIOSubstitutor;
								objOutWriter.println("Fehler: "+strError);
								throw new HitException(strError);
							}
							objSubstitutor=objIOSubstitutor;
							objLogWriter.println("Verwende geladenen Substitutor: "+objSubstitutor.toString());
						}
					}

					// The header is copied unchanged; only data lines are substituted.
					if (strInLine!=null) {
						objOutWriter.printHeadline(strInLine);
						strInLine=objInReader.readLine();
					}
					
					while (strInLine!=null) {
						System.out.print("   ersetze  #"+intFiltered+" \r");
						// Only the columns listed in pintaInCols are rewritten; see
						// sstrSubstitute.
						strInLine=sstrSubstitute(strInLine,pintaInCols, objSubstitutor);
						intFiltered++;
						objOutWriter.println(strInLine);
						strInLine=objInReader.readLine();
					}
					System.out.flush();
					// Saving happens only after every line was processed, so a run that throws
					// leaves the stored substitutor file as it was.
					if (!HitHelpers.sblnIsEmpty(pstrFilterFile) && objSubstitutor!=null) {
						objLogWriter.println("Schreibe Substitutor-Daten in "+pstrFilterFile);
						objSubstitutor.save(pstrFilterFile);
					}
					objLogWriter.println("Beendet: Rows="+intFiltered);
					break;

				default:
					throw new HitException(3,"Interner Fehler sintProcess() #2; FilterArt="+pintFilterType+"?!");
				
			}
			

			
		} catch (HitException objHitException) {
			// Rethrown unchanged so the generic handler below does not wrap it a second time.
			throw objHitException;
		} catch (Exception cEx) {
			// Any other failure, such as an IOException while reading, is printed to stderr and
			// wrapped in a HitException.
			cEx.printStackTrace(System.err);
			throw new HitException(3,"Fehler beim Filtern - Exception: "+cEx.toString());
		} finally {
			// Streams are flushed and closed on every path; a failure while closing is only
			// reported, never rethrown, so it cannot replace the method's result or exception.
			try {
				if(objInReader     !=null) {objInReader.close();objInReader     =null;}
				if(objFilterReader !=null) {objFilterReader.close();objFilterReader =null;}
				if(objOutWriter !=null) {objOutWriter.flush();objOutWriter.close();objOutWriter =null;}
				if(objLogWriter !=null) {objLogWriter.flush();objLogWriter.close();objLogWriter =null;}
				if(objInFileWriter  !=null) {objInFileWriter.flush();objInFileWriter.close();objInFileWriter  =null;}
				if(objFltFileWriter !=null) {objFltFileWriter.flush();objFltFileWriter.close();objFltFileWriter =null;}
			} catch (Exception er) {
				DraveVexMain.svoidProtokoll("Interner Fehler sintProcess() #3; FilterArt="+pintFilterType+"?!",1);
			}
		}
		// Number of data rows written to the output, headers not included; in SORT_ONLY it is the
		// sort's own count.
		return intFiltered;
	}
		 

		/**
		 * Nulls order after every value: compare("5", null) is -1 and compare(null, "5") is 1. In
		 * the merge loop an exhausted side therefore counts as greater, so the other side drains.
		 * Numeric comparison applies only when pintNumeric is exactly 1.
		 */
		public static int sintCompare(String pstrLeft,String pstrRight, int pintNumeric) {
		    // Runs on every call but does work only the first time; see sboolLocaleChecked.
		    checkLocale();
		    int intRetVal=0;
		    if (pstrLeft==null && pstrRight==null) {
		      intRetVal=0;
		    } else if (pstrRight==null) { 
		      intRetVal=-1;
		    } else if (pstrLeft==null) {
		      intRetVal=1;
		    } else if (pintNumeric==1) {
		      String strLeftPrepared ;
		      String strRightPrepared;
		      // Only under German user.language are both values passed through sstrTranslate,
		      // dropping the "." and making the decimal "," a "." before parsing. Otherwise
		      // BigDecimal reads "." as the decimal point, so the same key can order differently
		      // on another JVM.
		      if (isLanguageGerman()) {
		        strLeftPrepared=HitHelpers.sstrTranslate(pstrLeft,",.",".");
		        strRightPrepared=HitHelpers.sstrTranslate(pstrRight,",.",".");
		      } else {
		        strLeftPrepared=pstrLeft;
		        strRightPrepared=pstrRight;
		      }
		      try {
		        // BigDecimal.compareTo ignores scale, so "1.0" and "1.00" compare equal here, and
		        // "10" against "9" gives 1 where the string comparison would give a negative
		        // value.
		        intRetVal=sintCompare(new BigDecimal(strLeftPrepared),new BigDecimal(strRightPrepared));
		      } catch (Exception ex) {
		        // If either value does not parse, the untranslated originals are compared as
		        // strings; multi-column keys such as "12;3" from sstrGetCol always fall back this
		        // way.
		        intRetVal=pstrLeft.compareTo(pstrRight);
		      }
		    } else {
		      // String.compareTo orders by UTF-16 code units, case-sensitively, so "B" precedes
		      // "a" and "10" precedes "9".
		      intRetVal=pstrLeft.compareTo(pstrRight);
		    }
		    return intRetVal;
		}
		/**
		 * Unlike the String overload this rejects null with IllegalArgumentException;
		 * BigDecimal.compareTo returns -1, 0 or 1.
		 */
		public static int sintCompare(BigDecimal pobjLeft,BigDecimal pobjRight) {
			if (pobjLeft==null || pobjRight==null) throw new IllegalArgumentException("Null parameter");
			return pobjLeft.compareTo(pobjRight);
		}
	
		
		/**
		 * Logs the warning when the JVM language is not German, then sets the flag; any Throwable
		 * from logging is swallowed so a comparison never fails because of it.
		 */
		private static void checkLocale() {
			if (sboolLocaleChecked) return;
			try {
			  if (!isLanguageGerman()) DraveVexMain.svoidProtokoll("--------\nACHTUNG!\n--------\nDie in der JavaVM verwendete Locale/Sprache zum Zahlen- und Zeichenkettenvergleich ist _NICHT_ \"deutsch\"!",1);
			}	catch (Throwable thr) {
			}
			sboolLocaleChecked=true;
		}
		
		/**
		 * Checks only the user.language system property; a missing property gives false because
		 * equalsIgnoreCase(null) is false.
		 */
		private static boolean isLanguageGerman() {
			return "de".equalsIgnoreCase(System.getProperty("user.language"));
		}

		
		

		/**
		 * Extracts a row's key: null for a null row, which the merge loops use as end of file. A
		 * null or empty position array, or exactly {0}, returns the whole line.
		 */
		public static String sstrGetCol(String pstrRow, int[] pintaPosis) throws HitException {
		    String strOut = null;
		    if (pstrRow!=null) {
		    	if (pintaPosis==null || pintaPosis.length==0 || pintaPosis.length==1 && pintaPosis[0]==0) {
		    		strOut=pstrRow;
		    	} else {
			        CsvTokenizer objLoop=new CsvTokenizer(pstrRow,';',CsvTokenizer.scachrTrenn_D_HK,false,true);
					try {
						Vector<String> vList = objLoop.aobjGetStringVector();
						if (pintaPosis.length==1) {
							// Positions are 1-based: {2} on "a;b;c" gives "b".
							strOut=vList.elementAt(pintaPosis[0]-1);
						} else {
							// Several positions are joined with ';' in the order given: {3,1} on
							// "a;b;c" gives "c;a".
							StringBuffer objOut=new StringBuffer();
							for (int intAktFilterPosi=0;intAktFilterPosi<pintaPosis.length;intAktFilterPosi++) {
								if (intAktFilterPosi>0) objOut.append(';');
								objOut.append(vList.elementAt(pintaPosis[intAktFilterPosi]-1));
							}
							strOut=objOut.toString();
						}
					} catch (Exception ex) {
						// A position beyond the field count, or 0 among several positions, throws
						// inside the try and is reported as a missing column.
						throw new HitException(3,"Kann Filterspalte(n) "+HitHelpers.sstrToString(pintaPosis)+" in Zeile <"+pstrRow+"> nicht finden.");
					}
		    	}
		    }
		    return strOut;
		}



		/**
		 * Rewrites the fields at the 1-based pintaInCols positions through the substitutor and
		 * reassembles the row with ';'. Unlike sstrGetCol, a position beyond the last field is
		 * simply never reached and raises no error; without a substitutor or positions the row is
		 * returned unchanged.
		 */
		public static String sstrSubstitute(String pstrRow, int[] pintaPosis,Substitutor pobjSubst) throws HitException {
		    String strOut = null;
		    if (pstrRow!=null) {
		    	if (pobjSubst==null || pintaPosis==null || pintaPosis.length==0 || pintaPosis.length==1 && pintaPosis[0]==0) {
		    		strOut=pstrRow;
		    	} else {
			        CsvTokenizer objLoop=new CsvTokenizer(pstrRow,';',CsvTokenizer.scachrTrenn_D_HK,false,true);
					try {
						int intFieldNo=0;
						StringBuffer objOut=new StringBuffer();
						while (objLoop.boolHasMoreTokens()) {
							// The post-increment makes intFieldNo 1-based before blnIsInArray sees
							// it: the first field is number 1.
							if (intFieldNo++>0) objOut.append(';');
							String field=objLoop.strNextToken(false);
							if (blnIsInArray(intFieldNo, pintaPosis)) {
								// A field containing a double quote is unescaped before lookup and
								// re-quoted afterwards, so the substitutor only sees the bare
								// value.
								boolean quoted=field.indexOf("\"")>=0;
								if (quoted) field=objLoop.strStripEscape(field,'"', true);
								field=pobjSubst.getReplacement(field);
								if (quoted) field=HitHelpers.sstrEnquoteWithDHK(field);
							}
							objOut.append(field);
						}
						strOut=objOut.toString();
					} catch (Exception ex) {
						throw new HitException(3,"Kann Filterspalte(n) "+HitHelpers.sstrToString(pintaPosis)+" in Zeile <"+pstrRow+"> nicht finden.");
					}
		    	}
		    }
		    return strOut;
		}

		/**
		 * Linear membership test; both callers have already ruled out a null array.
		 */
		private static boolean blnIsInArray(int element, int[] array) {
			boolean gotit=false;
		    for (int nr: array) {
		        if (element==nr) {
		            gotit=true; 
		            break;
		        }
		    }
			return gotit;
		}

	/**
	 * Returns null for a null path, which is how optional inputs stay unopened. FileReader decodes
	 * with the JVM's default charset.
	 */
	private static BufferedReader sobjOpenBufferedReader(String pstrFile) throws HitException
	{
		BufferedReader objReader=null;
		try {
			if (pstrFile!=null) {
				objReader=new BufferedReader(new FileReader(pstrFile));
			}
		} catch (FileNotFoundException e) {
			throw new HitException(3, "Kann Datei <"+pstrFile+"> nicht finden.");
		} catch (Exception ex) {
			throw new HitException(3, "Kann Datei <"+pstrFile+"> nicht öffnen. "+ex.toString());
		}
		return objReader;
	}

	/**
	 * A null path yields a null writer; the append flag controls both FileOutputStream truncation
	 * and the HitPopWriter argument.
	 */
	private static HitPopWriter sobjOpenHitPopWriter(String pstrFile,boolean pboolAppend,HitPopListe pobjNeu) throws HitException {
	    HitPopWriter objWriter=null;
	    if (pstrFile!=null) {
		    try {
			      objWriter=new HitPopWriter(pobjNeu,new FileOutputStream(pstrFile,pboolAppend),pboolAppend,false);
		    } catch (Exception ex) {
		        throw new HitException(3,"Kann Datei <" + pstrFile + "> nicht öffnen: " + ex.toString());
		    }
	    }
	    return objWriter;
	}

	/**
	 * The append flag is also passed as PrintWriter's autoFlush argument, so append-mode writers
	 * flush on every println while others buffer until the final flush in sintProcess.
	 */
	private static PrintWriter sobjOpenPrintWriter(String pstrFile,boolean pboolAppend) throws HitException {
	    PrintWriter objWriter=null;
	    if (pstrFile!=null) {
		    try {
			      objWriter=new PrintWriter(new FileOutputStream(pstrFile,pboolAppend),pboolAppend);
		    } catch (Exception ex) {
		        throw new HitException(3,"Kann Datei <" + pstrFile + "> nicht öffnen: " + ex.toString());
		    }
	    }
	    return objWriter;
	}



}
