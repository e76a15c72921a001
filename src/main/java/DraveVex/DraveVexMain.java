/*
 * Runs a batch transfer controlled by an ini parameter file. intDoBatch loads the global settings,
 * applies any command-line overrides, tries to take an optional exclusive file lock and opens the
 * protocol and connect logs. It then works through the configured parameter sets in order,
 * wrapping around once when that is enabled. Each set is either filtered locally through HitFilter
 * or sent line by line or in blocks through one shared ReadOperator, which keeps the server
 * connection across sets and logs on again only when login data changes. Progress (DataLinesSoFar
 * and StartSet) can be written back so a later run resumes after a failure, and the finally block
 * closes the reader, connection, logs and lock.
 */
package DraveVex;

import HitUpros.Base64;
import HitUpros.CsvHelper;
import HitUpros.CsvTokenizer;
import HitUpros.HitException;
import HitUpros.HitHelperFile;
import HitUpros.HitHelpers;
import HitUpros.HitPinIni;
import HitUpros.HitPlausi;
import HitUpros.HitSimpleDTS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.Date;

/**
 * Static fields carry the parameters, the reader and the open writers between intDoBatch and the
 * logging helpers, so a second call in the same JVM reuses and overwrites them.
 */
public class DraveVexMain {

	/**
	 * Null until the ini file is loaded; while it is null, svoidProtokoll prints every message
	 * regardless of level.
	 */
	private static DraveVexParms      sobjDraveVexParms = null;
	/**
	 * Created only after the logs are open, and set back to null after a successful run so the
	 * finally block does not close it a second time.
	 */
	private static ReadOperator     sobjReadOperator    = null;
	private static PrintWriter      sobjThisWriterProtokoll   = null;
	private static PrintWriter      sobjThisWriterConnectLog  = null;
	/**
	 * The lock and its file stay open for the whole run and are released last, in the finally
	 * block.
	 */
	private static FileLock         sobjThisExclusiveLock     = null;
	private static RandomAccessFile sobjThisLockFile          = null;

	public static void main (String[] args) { 
		// The process exit code is the 0 to 5 value that intDoBatch returns, with the meanings
		// listed in svoidPrintImpressum.
		System.exit(intDoBatch(args));
	}
	
	/**
	 * Runs the whole batch and returns its exit code instead of calling System.exit itself, so it
	 * can be called from other code as well as from main.
	 */
	public static int intDoBatch (String[] args) {
	
		int      intReturn = 0;
		String   strLastUserid = null;
		String   strLastMBN    = null;
		String   strLastPin    = null;
		String   strLastMandant= null;
		int      intLastMeldeweg  = -1;   // -1, da 0 und 1 als Wert vorkommen
		int      intLastCsvOut  = -1;     // -1, da 0 und 1 als Wert vorkommen
		boolean  blnIsReconnectNeeded  = false;          // ob Verbindung zum Hit-Server noch aufzubauen ist
		boolean  blnLoggedOn    = false;      // ob ein Logon erfolgt ist, am Ende ist dann ein Logoff nötig
		Date     dtsDebugStart  = new Date();
		// Start time of the run, used for the elapsed seconds in the final and system-error
		// messages.
		long     mlsDebugStart  = dtsDebugStart.getTime();

		int      intSetNumberForTrackset = 0; // aktuell bearbeiteter Set
		int      intLineNumber  = 0;          // Anzahl gelesener Zeilen
		// Lines queued for block transfer but not yet flushed; together with intSkipHeader it
		// tells the error handler how far to roll back DataLinesSoFar.
		int      intBlockSaetze = 0;          // Anzahl Sätze in Transfer Block-Datei
		int      intSaetzePerConn=0;          // Anzahl Sätze (ca.) pro Verbindung seit letztem Logon/Connect
		int      intSkipHeader  = 0;          // Anzahl übergangener doppelter Header seit letztem Block-Flush
		boolean  blnTransferOpen= false;      // ob Lese/Schreib-Transfer gestartet
		boolean  blnSetOpen     = false;      // ob Set gestartet wurde
		
		try {
			// Plausi-Test Versions-Nummer
			String strVersionFehler="Achtung falsche Version von HitUpros aktiv, bitte CLASSPATH auf zu dieser Version 49, 01.02.2016 18:00 passendes HitUpros.jar setzen.";
			try{
			  // The library must return 32767 for the constant 19629. Any other result, or any
			  // exception during the check, ends the run with the version message.
			  if (HitPlausi.sintGetPlausiNrForConst(19629)!=32767) throw new HitException(strVersionFehler);
			} catch (Exception e) {
			  throw new HitException(strVersionFehler);
			}
			
			// Verarbeite Kommandozeile
			String strValue = null;
			boolean blnHasArgs = (args != null && args.length > 0);

			if (blnHasArgs) {
					strValue = args[0];
			} else {
					strValue = "DraveVexMain.ini";
			}
			// The first argument names the ini file; with no arguments, DraveVexMain.ini is
			// resolved against the working directory.
			sobjDraveVexParms = new DraveVexParms(strValue);

			// externe Parameter setzen
			if (blnHasArgs) {
				for (int i = 1; i < args.length; i++) {		
					// Splits at the first '=', so the value itself may contain '='. Any argument
					// without '=' aborts the run.
					int intPosi = args[i].indexOf('=');
					if (intPosi < 0) {
						throw new HitException("Parameter \""+args[i]+"\" ist kein korrektes Ini-Parameter-Format \"<section>.<param>=<value>\".");
					}
					String strLeft  = args[i].substring(0, intPosi);
					String strRight = args[i].substring(intPosi+1);
					String strSection = null;
					String strParam   = null;
					intPosi = strLeft.indexOf('/');
					// The key is split at the first '/': "A/B=C" sets parameter B of section A to
					// C, and "B=C" goes to section Global.
					if (intPosi < 0) {
						strSection = "Global";
						strParam   = strLeft;
					} else {
						strSection = strLeft.substring(0, intPosi);
						strParam   = strLeft.substring(intPosi+1);
					}
					// Shadow values are stored before voidReadGlobal runs, so they are already
					// present when the global section is read.
					sobjDraveVexParms.setShadowValue(strSection,strParam, strRight);
				}
			}
			// nun erst Startbefehle und Lock-File bestimmen
			sobjDraveVexParms.voidReadGlobal();
			
			// ================================================================
			// Prüfe ob exklusiv lauffähig -- wenn nicht, nur Warnung
			
			// exclusive-Checker einrichten
			String strLockerror = null;
			// With no lock path configured, no exclusivity check is made at all.
			String strLock = sobjDraveVexParms.getLockFile();
    		try {
    			if (strLock !=null) {
    				// tryLock gives null when another process holds the lock. The lock stays held
    				// until it and its file are closed in the finally block. Without a configured
    				// LOCKFILE, no lock is taken.
    				sobjThisLockFile = new RandomAccessFile(strLock, "rw");
    				sobjThisExclusiveLock = sobjThisLockFile.getChannel().tryLock();
    				if (sobjThisExclusiveLock == null) {
    					strLockerror="Kann LOCKFILE [" + strLock
    							+"] nicht exclusiv öffnen, Dateipfad nicht beschreibbar oder durch anderen Prozess gesperrt.";
    					System.err.println(strLockerror);
    					// This throw is caught just below, so a lock held elsewhere only produces
    					// a warning and processing continues.
    					throw new HitException(strLockerror);
    				}
    			}
    		} catch (Exception e) {
    			// Verarbeitung läuft trotzdem weiter, der Hinweis kommt zusätzlich ins Protokoll
    			System.err.println("************   Achtung !!!!   **************************");
    			// Any failure to lock leaves the run without a lock. The text is kept in
    			// strLockerror and written to the protocol once that file is open.
    			strLockerror="Die exklusive Ausführung des Batch-Clients mittels LOCKFILE ["
    					+strLock
    					+"] kann nicht sichergestellt werden.";
    			System.err.println(strLockerror);
     			System.err.println("Bitte prüfen Sie ob eine aktuelle Java Laufzeitumgebung installiert ist und ausreichende Zugriffsrechte bestehen.");
     			String strSystemError="System-Fehlermeldung:"+e.toString();
    			System.err.println(strSystemError);
    			System.err.println("********************************************************");
    			strLockerror += " "+strSystemError;
    			sobjThisExclusiveLock = null;
    		}
			
			// offene sonstige Writer
			strValue = sobjDraveVexParms.getProtoFile();
			if (strValue!=null) {
				// intThisProtoAppend equal to 1 appends to an existing file, and any other value
				// truncates it; the connect log uses the same flag.
				sobjThisWriterProtokoll = new PrintWriter(new FileOutputStream(strValue, (sobjDraveVexParms.intThisProtoAppend==1 )));
			}
			strValue = sobjDraveVexParms.getConnectLogFile();
			if (strValue!=null) {
				// The autoFlush argument is true, so every println reaches the connect log
				// immediately.
				sobjThisWriterConnectLog =  new PrintWriter(new FileOutputStream(strValue, (sobjDraveVexParms.intThisProtoAppend==1 )),true);
			}

			// Trennlinie im Connect-Log
			if (HitHelpers.sintTestFile(strValue)>0) {
				svoidConnectLog("\n----------------------------------------------------------------------\n");
			}
			svoidConnectLog("DraveVex version 49, 01.02.2016 18:00\n\nStart DraveVex-Ausführung: "+(new Date()).toLocaleString()+"\n");
					
			// nun, nach Öffnung Protokoll-Datei: Lock-Hinweis protokollieren
			if (sobjThisWriterProtokoll!=null) {
				if (strLockerror != null) sobjThisWriterProtokoll.println(strLockerror);
			} 

			// instanziiere Main-Daten
			sobjReadOperator = new ReadOperator(sobjDraveVexParms);
			
			// Verbindung fehlt
			blnIsReconnectNeeded = true;
			
			// Rückdrehung einplanen
			int intZahlDurchlaeufe = 1;
			// A second pass runs only when wrap-around is on and the run did not start at set 1,
			// so the sets before the start set are handled afterwards.
			if (sobjDraveVexParms.intThisWrapAround==1) {
				if (sobjDraveVexParms.intThisStartSet>1) {
					intZahlDurchlaeufe++;
				}
			}
			
			// Gesamtzahl zu bearbeitender Sets für die Anzeige
			int intTracksetGesamt = 1 + (sobjDraveVexParms.intThisSetCount - sobjDraveVexParms.intThisStartSet);
			// Example: with SetCount 5, StartSet 3 and wrap-around on, the first pass covers
			// 1+(5-3)=3 sets and 3-1=2 are added, giving 5.
			if (intZahlDurchlaeufe == 2) intTracksetGesamt += sobjDraveVexParms.intThisStartSet-1;
			int intTracksetCurrent = 1;
			
			// In that example, pass 1 handles sets 3 to 5, and after set 5 StartSet is reset to 1.
			// Pass 2 therefore starts at set 1 and stops once intTracksetCurrent exceeds 5, after
			// sets 1 and 2.
			for (int intDurchlauf = 1; intDurchlauf <= intZahlDurchlaeufe; intDurchlauf++) {
				
				// =================================================================
				//                    Iteriere über Sets
				for (intSetNumberForTrackset = sobjDraveVexParms.intThisStartSet; intSetNumberForTrackset <= sobjDraveVexParms.intThisSetCount && intTracksetCurrent <= intTracksetGesamt; intSetNumberForTrackset++) {	
				  
				  // Resetiere Transaktions-Zähler
				  sobjReadOperator.voidResetCounter();
				  // Counts the rows of the current set only; it feeds the skip check, the restart
				  // position and the rate message.
				  intLineNumber = 0;
				  svoidProtokoll("Bearbeite "
					  +"[Set-"+intSetNumberForTrackset+"]"
					  +" (#"+(intTracksetCurrent++)+" von "+intTracksetGesamt+")"
					  , 1);

				  // für Zeitmessungen
				  long mls = (new Date()).getTime();
				  
				  // While this is true, the finally block prints the set's counters, because the
				  // normal end of the set has not been reached.
				  blnSetOpen = true;
  
				  // Lese Parameter des Sets
				  sobjDraveVexParms.voidReadSet(intSetNumberForTrackset);
				  
				  // Dumps the full set parameters at the lowest-priority level 3.
				  svoidProtokoll(sobjDraveVexParms.toString(),3);
				  
				  // Befehl oder Templates vorhanden?
				  boolean blnReplaceBefehl   =sobjDraveVexParms.strThisBefehl!=null;
				  boolean blnReplaceTplHead  =sobjDraveVexParms.strThisHeaderTemplate!=null;
				  boolean blnReplaceTplInput =sobjDraveVexParms.strThisInputTemplate!=null;
				  // Filter oder Transfer ?
				  if (sobjDraveVexParms.intThisFilterArt>0) {
				    // Local Filter ...
					  if (blnReplaceBefehl||blnReplaceTplHead||blnReplaceTplInput) {
						  // Error number 2 becomes exit code 2, the parameter error.
						  throw new HitException(2, "Weder ein einzelner Befehl noch Templates werden beim Filtern unterstützt!");
					  }
					  svoidProtokoll("> wende lokalen Filter \""+HitFilter.getFilterName(sobjDraveVexParms.intThisFilterArt,sobjDraveVexParms.intThisFilterDistinct, sobjDraveVexParms.intThisFilterNumeric)+"\" an", 1);
					  // The filter works on local files only and returns a row count, which is
					  // used for the rate in the set's final message.
					  intLineNumber=HitFilter.sintProcess(sobjDraveVexParms.intThisFilterArt, 
							  	  sobjDraveVexParms.intThisFilterDistinct,
							  	  sobjDraveVexParms.intThisFilterNumeric,
				                  sobjDraveVexParms.aintThisFlt_Col_Flt,
				                  sobjDraveVexParms.aintThisFlt_Col_In,
				                  sobjDraveVexParms.getFileNameIn() ,
						          sobjDraveVexParms.getFileNameFilter(),
			                      sobjDraveVexParms.strThisFilterParms,
						          sobjDraveVexParms.getFileNameOut() ,
						          sobjDraveVexParms.intThisOutAppend,
						          sobjDraveVexParms.getFileNameLog() ,
						          sobjDraveVexParms.intThisLogAppend,
						          sobjDraveVexParms.getFileNameGood(),
						          sobjDraveVexParms.intThisGoodAppend,
						          sobjDraveVexParms.getFileNameBad() ,
						          sobjDraveVexParms.intThisBadAppend,
						          sobjDraveVexParms.getFileNamePop() );
				  } else {
					  // summary
					  String strMsgTxt=null;
					  if (blnReplaceBefehl) {
						  strMsgTxt ="einzelnen Befehl";
					  } else {
						  strMsgTxt ="INFILE mit \""+sobjDraveVexParms.strThisAktion+":"+sobjDraveVexParms.strThisMeldung+"/...\"";
						  if (blnReplaceTplHead||blnReplaceTplInput) {
							  strMsgTxt+=" (via Template)";
						  }
					  }
  					  svoidProtokoll("> sende "+strMsgTxt+" an HIT", 1);
					  
					  
					  // Dateilesen starten und ggf. noch Connect
					  sobjReadOperator.voidOpenReaderAndWriter();
				  
						  // The connection is made once and then kept across sets; only the
						  // MaxActPerConnection logic reconnects while sets are running.
						  if (blnIsReconnectNeeded) {
							  svoidProtokoll("Verbindungsaufbau zum Hit-Server ...", 2);
							  sobjReadOperator.voidConnect(true);
							  blnIsReconnectNeeded = false;
						  }
						  // ========================================================
						  // Setinformationen übernehmen
				  		      if ((sobjDraveVexParms.strThisSetUserid!=null)) sobjDraveVexParms.strThisUserid = sobjDraveVexParms.strThisSetUserid;
				  		      // Set-level userid, PIN, MBN, Mandant and Meldeweg replace the
				  		      // global values only when the set provides them; -1 means the set
				  		      // has no Meldeweg.
				  		      HitPinIni objUserPIN  = sobjDraveVexParms.objGetSetPIN();
				  		      if (objUserPIN!=null) sobjDraveVexParms.voidSetPIN(objUserPIN);
				  			  if ((sobjDraveVexParms.strThisSetMBN!=null)) sobjDraveVexParms.strThisMBN        = sobjDraveVexParms.strThisSetMBN;
				  			  if ((sobjDraveVexParms.strThisSetMandant!=null)) sobjDraveVexParms.strThisMandant    = sobjDraveVexParms.strThisSetMandant;
				  			  if (sobjDraveVexParms.intThisSetMeldeweg!=-1) sobjDraveVexParms.intThisMeldeweg    = sobjDraveVexParms.intThisSetMeldeweg;
						  //
						  // neues Logon, wenn sich Anmeldedaten geändert haben
						  if (  !HitHelpers.sblnEquals(strLastUserid,sobjDraveVexParms.strThisSetUserid)
							  ||!HitHelpers.sblnEquals(strLastPin   ,sobjDraveVexParms.strGetSetPIN())  
							  ||!HitHelpers.sblnEquals(strLastMBN   ,sobjDraveVexParms.strThisSetMBN)   
							  ||!HitHelpers.sblnEquals(strLastMandant,sobjDraveVexParms.strThisSetMandant) 
							  ||intLastCsvOut != sobjDraveVexParms.intThisCsvOut
							  ||intLastMeldeweg != sobjDraveVexParms.intThisMeldeweg
						  	  )
						  {
							// A logon happens when userid, PIN, MBN, Mandant, CsvOut or Meldeweg
							// differs from the previous logon. The -1 start values make the first
							// comparison differ for the 0 and 1 values noted at their declaration.
							strLastUserid = sobjDraveVexParms.strThisSetUserid;
							strLastPin    = sobjDraveVexParms.strGetSetPIN();
							strLastMBN    = sobjDraveVexParms.strThisSetMBN;
							strLastMandant= sobjDraveVexParms.strThisSetMandant;
							intLastCsvOut = sobjDraveVexParms.intThisCsvOut;
							intLastMeldeweg=sobjDraveVexParms.intThisMeldeweg;
							//
							strValue = sobjReadOperator.strLogon();
							if (strValue != null) {
								svoidProtokoll("Hinweise zum Logon:\r\n"+strValue, 1);
							}
							//
							blnLoggedOn = true;
						  }
				  
			      if (blnReplaceBefehl) {
			    	  if (sobjDraveVexParms.intThisReplaceConstants>=1) {
					   // A single command has its constants replaced from ReplaceConstants 1
					   // upward, while input lines need level 3 or higher.
					   sobjDraveVexParms.strThisBefehl = DraveVexHelpers.sstrReplaceConstants(sobjDraveVexParms.strThisBefehl,sobjDraveVexParms);
					  }

				      sobjReadOperator.voidTransferBefehl(sobjDraveVexParms.strThisBefehl);
				      // The single command counts as one row in the rate message.
				      intLineNumber=1;
				      
					  // Log-File schließen
				      sobjReadOperator.voidCloseReaderAndWriter();
				  } else {

					// Konstanten in den Templates ersetzen
					if (blnReplaceTplHead) {
						sobjDraveVexParms.strThisHeaderTemplate = DraveVexHelpers.sstrReplaceConstants(sobjDraveVexParms.strThisHeaderTemplate,sobjDraveVexParms);
					}
					if (blnReplaceTplInput) {
						sobjDraveVexParms.strThisInputTemplate  = DraveVexHelpers.sstrReplaceConstants(sobjDraveVexParms.strThisInputTemplate ,sobjDraveVexParms);
					}
					
				    // >>> INPUT-TO-OUTPUT - logic
				    svoidProtokoll("Datentransfer ...", 2);
				    // While this is true, a HitException makes the catch block write the restart
				    // position for this set.
				    blnTransferOpen=true;

				    // Lies die Eingabedatei bis zum Ende und leite nach Outputfile weiter
					// Zeilen bis DataLinesSoFar werden beim Wiederaufsetzen übergangen
				    boolean blnSkip;
				    // blnSkip is computed before intLineNumber is incremented. With DataLinesSoFar
				    // 3, the first three lines are read with skip set, and the fourth line is the
				    // first one sent again.
				    while (sobjReadOperator.blnReadLine(blnSkip=(intLineNumber<sobjDraveVexParms.intThisDataLinesSoFar), 
				    										 true)) {

				        // Zeile-Variable
				        String strSourceline   = null; // für Rückmeldebefehl
				        String strLine = sobjReadOperator.strGetInputLine();
				        String strLineOriginal = null; // Zeile vor Template/Konstantenersetzung
				        // strValue is reused here to hold the row key of the current line.
				        strValue  = sobjReadOperator.strGetInputRowkey();

				    	// Zeilennummer
					    intLineNumber++;
	
				        // Weitermachen wegen Fortsetzungsstartes
				        if (blnSkip) {
							sobjReadOperator.voidSkipRow();
				        	svoidProtokoll(intLineNumber+".Satz gelesen, überg"+"ehe alle Sätze bis "+sobjDraveVexParms.intThisDataLinesSoFar
				        			      ,3);
				        	
				        // Sonst Datei-Handling
				        } else {
							if (blnReplaceTplHead && sobjDraveVexParms.intThisTemplateArt==1) {
								// With TemplateArt 1, the header template filled from this line
								// becomes strSourceline, which is passed on for the reply command.
								strSourceline = CsvHelper.sstrCookWithIterator(sobjDraveVexParms.strThisHeaderTemplate,strLine);
		    				}
					        
						    // Satzinhalt muss vor Template kopiert werden
							if (blnReplaceTplInput) {
								// The untouched line is kept so the transfer methods receive both
								// the templated line and the original.
								strLineOriginal = strLine;
								strLine=CsvHelper.sstrCookWithIterator(sobjDraveVexParms.strThisInputTemplate,strLineOriginal);
							} else if (sobjDraveVexParms.intThisReplaceConstants >= 3) {
								strLineOriginal = strLine;
								strLine=DraveVexHelpers.sstrReplaceConstants(strLineOriginal,sobjDraveVexParms);
							}
	
							// BLOB-Unterstützung: markierte Spalten durch Dateiinhalt bzw. Dateiangaben ersetzen
							if (sobjDraveVexParms.strThisBlobMarker!=null && strLine.indexOf(sobjDraveVexParms.strThisBlobMarker)>=0) {
								CsvTokenizer objToki = new CsvTokenizer(strLine);
								// A buffer with a capacity of 32,000,000 characters is allocated
								// for each line that contains the marker.
								StringBuffer strbBlob=new StringBuffer(32000000);
								int intTokiCount=0;
								int intBlobCount=0;
								int intBlobMarkerLen=sobjDraveVexParms.strThisBlobMarker.length();
								Base64 base64 = new Base64();
	
								String strBlob     = null;
								while (objToki.boolHasMoreTokens()) {
									strBlob=objToki.strNextToken();
									intTokiCount++;
									if (strBlob.startsWith(sobjDraveVexParms.strThisBlobMarker)) {
										// After the marker comes NAME(f), DATE(f), SIZE(f),
										// CONTENT(f) or a bare file path.
										strBlob=strBlob.substring(intBlobMarkerLen);
										try {
											int intLastBra = strBlob.lastIndexOf(')');
												int intFileMarker=0;
												if (strBlob.startsWith("NAME(")) {
												    intFileMarker=1;
												} else if (strBlob.startsWith("DATE(")) {
													intFileMarker=2;
												} else if (strBlob.startsWith("SIZE(")) {
													intFileMarker=3;
												} else if (strBlob.startsWith("CONTENT(")) {
													intFileMarker=4;
												}
												if (intFileMarker > 0) {
													if (intLastBra<0) { // missing ")"
														strBlob="#ERROR Klammer zu fehlt bei BLOB-Datei";
													} else {
														// The start index skips the prefix: 5 for NAME(,
														// DATE( and SIZE(, and 8 for CONTENT(. For
														// "SIZE(a.txt)" the last ')' is at index 10, giving
														// "a.txt".
														String strBlobFilename = strBlob.substring(intFileMarker<4?5:8,intLastBra);
														HitHelperFile objHiHeFile = new HitHelperFile(strBlobFilename);
														switch (intFileMarker) {
														  case 1:
															  strBlob = objHiHeFile.strGetNAME();
															  break;
														  case 2:
															  strBlob = objHiHeFile.strGetTS();
															  break;
														  case 3:
															  strBlob = ""+objHiHeFile.lngGetSIZE();
															  break;
														  case 4:
															  strBlob = base64.encodeFile(strBlobFilename);
															  break;
														}
													}
												} else {
												    // A bare path after the marker is replaced by the
												    // Base64 encoding of that file.
												    strBlob = base64.encodeFile(strBlob);
												}
										} catch (Exception e) {
											// A failing file puts an error text into that column
											// instead of aborting the line or the run.
											strBlob = "#ERROR in DraveVex bei BLOB-Datei "+e.toString();
										}
										// Tokens are rejoined with ';' before every token except
										// the first.
										if (intTokiCount>1) strbBlob.append(';');
										strbBlob.append(strBlob);
										intBlobCount++;
									} else {
										if (intTokiCount>1) strbBlob.append(';');
										strbBlob.append(strBlob);
									}
								}
								// The rebuilt line replaces strLine only when at least one token
								// started with the marker; a marker found only inside a token
								// leaves the line as it was.
								if (intBlobCount>0) {
									strLine = strbBlob.toString();
								}
							}
								
							// jede n-te Zeile mit höherer Priorität protokollieren
							int intLogLevel=3; int intLogLineStep=sobjDraveVexParms.intThisSatzIntervall;
							if (intLogLineStep>0 && intLineNumber % intLogLineStep == 0) {
								intLogLevel=0;
							}			
							// Ausgabe der Zeile
							svoidProtokoll(intLineNumber+".Satz gelesen, Übertragung ...", intLogLevel);

							// doppelte Überschriftszeilen übergehen
							if (sobjDraveVexParms.intThisTestDoppelteHeader>=1 && sobjReadOperator.blnAktInputLineIsHeader()) {
							    // A skipped duplicate header still advances the restart position,
							    // and intSkipHeader counts it so a rollback also covers it.
							    sobjDraveVexParms.intThisDataLinesSoFar=intLineNumber; // parm speichern 
							    intSkipHeader++;
							    continue;
							}
							
							// Übergebe Eingabe
							if (sobjDraveVexParms.strThisAktion==null || sobjDraveVexParms.strThisAktion.length()<2) {
							    String strErrorInfo = "Falsche Befehls-Aktion <"+sobjDraveVexParms.strThisAktion+"> in Zeile:"+intLineNumber;
							    if (sobjDraveVexParms.blnThisAktionStern||sobjDraveVexParms.blnThisMeldungStern) {
								    strErrorInfo=strErrorInfo+", ggf. TESTROWCOUNTER=2 für Sternspalten im Text";
								}
							    throw new HitException(3,strErrorInfo);
							}
							// A second character of T or B queues the line for a block transfer, S
							// sends it on its own, and anything else is error 3.
							switch (sobjDraveVexParms.strThisAktion.charAt(1)) {
					          case 'T':
					          case 'B': // übertrage anhand Queue
								sobjReadOperator.voidTransferBlockQueue(strSourceline, strLine, strLineOriginal, strValue);
								intBlockSaetze++;
								// The restart position advances as soon as a line is queued,
								// before it is flushed; the catch block subtracts the lines that
								// were still pending.
								sobjDraveVexParms.intThisDataLinesSoFar=intLineNumber; // parm speichern 
								
								// The block is sent when the count equals BlockMax; for example,
								// with BlockMax 50 it is sent after the 50th queued line, and both
								// counters are reset.
								if (intBlockSaetze==sobjDraveVexParms.intThisBlockMax) {
									sobjReadOperator.voidTransferBlockFlush();
									intBlockSaetze=0;
									intSkipHeader=0;
								}  
								break;
					          case 'S': // übertrage einzeilig
					        	// A pending block is flushed before any single line, so lines
					        	// reach the server in input order.
					        	if (intBlockSaetze>0) { // offenen Block zuerst senden
									sobjReadOperator.voidTransferBlockFlush();
									intBlockSaetze=0;
									intSkipHeader=0;
								}
								sobjReadOperator.voidTransferLine(0, strSourceline, strLine, strLineOriginal, strValue);
								sobjDraveVexParms.intThisDataLinesSoFar=intLineNumber; // parm speichern 
								break;
					          default:
							    throw new HitException(3,"Falsche Befehls-Aktion <"+sobjDraveVexParms.strThisAktion+"> in Zeile:"+intLineNumber);
							}
							
							// Aktives Reconnect nach n Sätzen
							if (intBlockSaetze==0 && sobjDraveVexParms.intThisMaxActPerConnection>0) {
								intSaetzePerConn++;
								if (intSaetzePerConn > sobjDraveVexParms.intThisMaxActPerConnection) {
									sobjReadOperator.voidDisconnect();
									sobjReadOperator.voidConnect(false);
									//
									String strLogon=sobjReadOperator.strLogon();
									if (strLogon != null) {
										svoidProtokoll("Hinweise zum Logon:\r\n"+strLogon, 1);
									}
									//
									blnLoggedOn = true;
									intSaetzePerConn = 0;
								}
							}

				        } //(!blnSkip) 
				        
				    } // while
				    
				    // Lines still queued at the end of the input are sent here.
				    if (intBlockSaetze>0) {
				    	sobjReadOperator.voidTransferBlockFlush();
				    	intBlockSaetze = 0;
				    	intSkipHeader = 0;
				    }
				    
				    blnTransferOpen=false;
				    // <<< END OF INPUT-TO-OUTPUT - logic
				    			
				    // Log-File und Out-File schließen
					sobjReadOperator.voidCloseReaderAndWriter();
					
					// Protokolliere Zählerstände des Sets
					svoidPrintErgebnisProtokoll(sobjReadOperator);
					// The set reached its normal end, so the finally block will not print its
					// counters again.
					blnSetOpen=false;
				  }
				  }

				  // Behandlung der Eingabedatei nach erfolgreicher Verarbeitung
				  switch (sobjDraveVexParms.intThisInputAfterSuccess) {
					case  0 : // Eingabedatei unverändert lassen
							break;
					case  1 : // Leere Eingabedatei
							// Opening the file without append and closing it at once truncates it
							// to zero length.
							new FileOutputStream(sobjDraveVexParms.getFileNameIn(), false).close();
							svoidProtokoll("Input-Datei <"+sobjDraveVexParms.getFileNameIn()+"> geleert.", 2);
							break;
					case  2 : // Lösche Eingabedatei
							File objInFile = new File(sobjDraveVexParms.getFileNameIn());
							if (objInFile.delete()) {
								svoidProtokoll("Input-Datei <"+sobjDraveVexParms.getFileNameIn()+"> gelöscht.", 2);
							} else {
								svoidProtokoll("Input-Datei <"+sobjDraveVexParms.getFileNameIn()+"> konnte nicht gelöscht werden.", 0);
							}
							break;
					case  3 : // Benenne Eingabedatei um
							File fNameDatei=null;
	                        StringBuffer strbNameDatei=null;
							// Looks for the first unused suffix from .0 to .998; if all are taken,
							// only a level-0 message is logged.
							for (int i = 0; i <999 && fNameDatei==null; i++) {
								strbNameDatei=new StringBuffer(sobjDraveVexParms.getFileNameIn());
								strbNameDatei.append('.').append(i);
								fNameDatei = new File(strbNameDatei.toString());
								if (fNameDatei.exists()) fNameDatei=null;
							}
							if (fNameDatei!=null) {
								objInFile = new File(sobjDraveVexParms.getFileNameIn());
								if (objInFile.renameTo(fNameDatei)) {
									svoidProtokoll("Input-Datei <"+sobjDraveVexParms.getFileNameIn()+"> in <"+strbNameDatei.toString()+"> umbenannt.", 2);
								} else {
									svoidProtokoll("Input-Datei <"+sobjDraveVexParms.getFileNameIn()+"> konnte nicht in <"+strbNameDatei.toString()+"> umbenannt werden.", 0);
								}
							} else {
								svoidProtokoll("Input-Datei <"+sobjDraveVexParms.getFileNameIn()+"> konnte nicht umbenannt werden.", 0);
							}
							break;
					default: // Fehler 
							svoidProtokoll("Falsche Angabe in Steuerdatei für InputAfterSuccess.", 0);
							break; 
			      } 
				  
				  // Setze LinesSoFar zurück, es war alles ok
				  sobjDraveVexParms.intThisDataLinesSoFar=0;
				  if (sobjDraveVexParms.intThisWriteRestart==1) {
					  sobjDraveVexParms.voidWriteSet(intSetNumberForTrackset,false);
				  }

				  // Navigation zum nächsten Start-Set
				  if (intSetNumberForTrackset<sobjDraveVexParms.intThisSetCount) {
					  // StartSet moves to the next set, or back to 1 after the last one, so a
					  // later run begins at the set that was not yet processed.
					  sobjDraveVexParms.intThisStartSet++;
				  } else {
					  sobjDraveVexParms.intThisStartSet=1;
				  }
				  if (sobjDraveVexParms.intThisWriteRestart==1) {
					  sobjDraveVexParms.voidWriteGlobal(true); //incl. StartSet
				  }
				  
					// Verbindung beenden
					if (intTracksetCurrent > intTracksetGesamt) { // last set of the last pass
				  		  svoidProtokoll("Verbindungsabbau ...", 2);
					      if (blnLoggedOn) {
							sobjReadOperator.voidLogoff();
							blnLoggedOn = false;
						  }
						  sobjReadOperator.voidDisconnect();
				    }				  
				  
				  // Anzeige der Ergebnisinformationen
				  mls=((new Date()).getTime() - mls + 500) / 1000;
				  String strProfile =  (mls<1
						 ? "--"
						 : ""+(3600L * intLineNumber / mls)
						 );
				  svoidProtokoll(
					  "[Set-"+intSetNumberForTrackset+"]"
					  +" beendet nach "+HitSimpleDTS.sstrFormatMilliDifferenz(1000*mls,false)+" (="+mls+" Sek.)"+"; "
					  +intLineNumber+" Rows ("+strProfile+" Rows/Std.)"
					  +"\r\n"
					, 1);

				} // for parmsets
  
			} // for Durchläufe
			
			// With the reader set to null, the finally block skips closing it and disconnecting.
			sobjReadOperator=null;
			
			svoidProtokoll("DraveVex beendet, Programm-Version:49, 01.02.2016 18:00",1);
			
            intReturn = 0;
		} catch (HitException objHitException) {
			// Error number 1 only prints the help text, with no error protocol.
			if (objHitException.intToNumber()==1) {
				svoidPrintImpressum();
			} else {
				
				if (blnTransferOpen) {
					try {
					  if (intBlockSaetze>0) {
						  // noch nicht übertragene Blocksätze beim Wiederaufsetzen erneut senden
						  sobjDraveVexParms.intThisDataLinesSoFar-=(intBlockSaetze+intSkipHeader);
					  }
					  if (sobjDraveVexParms.intThisWriteRestart==1) {
						  // The true argument marks the save as coming from a failure, while the
						  // success path at the end of a set passes false.
						  sobjDraveVexParms.voidWriteSet(intSetNumberForTrackset,true);
					  }
					} catch (Exception e) {
						svoidProtokoll("DraveVex - Schreiben von LINESSOFFAR unmöglich", 0);
						svoidProtokoll(e.toString(), 0);
						if (sobjDraveVexParms.intThisStackTrace>0) e.printStackTrace(System.err);
					}
				}
				svoidProtokoll("DraveVex - mit Hit-Fehler beendet", 0);  
				svoidProtokoll(objHitException.toString(),0);
				if (sobjDraveVexParms.intThisStackTrace>0) objHitException.printStackTrace(System.err);
			}
    	    intReturn = objHitException.intToNumber();
    	    // The exception number becomes the exit code, and any number outside 0 to 5 is
    	    // reported as 2.
    	    if (intReturn<0 || intReturn>5) intReturn=2;
		} catch (java.lang.NullPointerException enpe) {
			// A NullPointerException always prints its stack trace, whatever the StackTrace
			// setting is.
			enpe.printStackTrace(System.err);
			// a program fault: exit code 5, system error
			intReturn = 5;
		} catch (Exception e) {
    		Date dtsEnd = new Date();
			long mlsEnd = dtsEnd.getTime();
			// Whole seconds are rounded to the nearest second, as in the per-set message.
			long lngSekunden = (mlsEnd - mlsDebugStart + 500) / 1000;
			svoidProtokoll("DraveVex - mit System-Fehler beendet, Sekunden:"+lngSekunden+" (="+HitSimpleDTS.sstrFormatMilliDifferenz(1000L*lngSekunden,false)+")", 0);
    		svoidProtokoll(e.toString(),																 0 );
			if (sobjDraveVexParms.intThisStackTrace>0) e.printStackTrace(System.err);
    	    // Every other exception maps to exit code 4.
    	    intReturn = 4;
		} finally {

			try {
			    // Skipped after a successful run, because the reader was set to null at the end of
			    // the main path.
			    if (sobjReadOperator !=null) {
			    	sobjReadOperator.voidCloseReaderAndWriter();
					// The counters are printed here only for a set that did not reach its normal
					// end.
					if (blnSetOpen) {
						svoidPrintErgebnisProtokoll(sobjReadOperator);
						blnSetOpen=false;
			    	}
			    	sobjReadOperator.voidDisconnect();
			    }
				Date dtsEnd = new Date();
				long mlsEnd = dtsEnd.getTime();
				long lngSekunden = (mlsEnd - mlsDebugStart + 500) / 1000;
				svoidProtokoll("DraveVex - Exitcode "+intReturn+", Sekunden:"+lngSekunden+" (="+HitSimpleDTS.sstrFormatMilliDifferenz(1000L*lngSekunden,false)+"), Jetzt: "+dtsEnd.toString(), 2);
				// The writers are closed first, then the lock, then the lock file. Exceptions here
				// are ignored, so the exit code already chosen is returned unchanged.
				if (sobjThisWriterProtokoll!=null) sobjThisWriterProtokoll.close();
				if (sobjThisWriterConnectLog != null) sobjThisWriterConnectLog.close();
				if (sobjThisExclusiveLock != null) sobjThisExclusiveLock.close();
				if (sobjThisLockFile != null) sobjThisLockFile.close();
			} catch (NoSuchMethodError e1) {
			} catch (Exception e2) {
			}
		}
    	return intReturn;
	}

	
    /**
     * Schreibt die Debug/Statusnachricht in das Protokoll-File bzw.
     * auf System.err, falls kein Protokoll-File geöffnet ist.
     * Je kleiner intLevel, desto wichtiger die Meldung (0 = Fehler).
     */
    public static void svoidProtokoll (String strDebug, int intLevel){
    	// Lower levels mark more important messages, and 0 is an error. While no parameters are
    	// loaded, every message is printed.
    	if ((sobjDraveVexParms == null) || (intLevel <= sobjDraveVexParms.intThisProtoLevel)) {
			// Without a protocol file, messages go to System.err instead.
			if (sobjThisWriterProtokoll==null) {
	    		System.err.println(strDebug);
			} else {
				sobjThisWriterProtokoll.println(strDebug);
				// Flushing after each message keeps the protocol current even if the process ends
				// abruptly.
				sobjThisWriterProtokoll.flush();
		    }
    	}
		// With a protocol file open, a message is also echoed to System.err when its level is at
		// most ProtoScreen. Without a file it was already printed above.
		if (sobjThisWriterProtokoll!=null && sobjDraveVexParms != null) {
			if (intLevel <= sobjDraveVexParms.intThisProtoScreen) {
	    		System.err.println(strDebug);
			}
		}
    }

	/**
     * Schreibt in das Connect-Log, falls geöffnet
     */
    public static void svoidConnectLog (String strDebug){
    	// Messages are dropped without notice when no connect log was configured.
    	if (sobjThisWriterConnectLog != null) {
			sobjThisWriterConnectLog.println(strDebug);
    	}
    }
	
    /**
     * Protokolliert die Zählerstände (gelesene, gute, fehlerhafte Zeilen usw.)
     * des zuletzt bearbeiteten Sets.
     */
    private static void svoidPrintErgebnisProtokoll (ReadOperator objReadOperator){
    	
     	// Builds one multi-line message so the counters appear together in the protocol.
     	StringBuffer strbCountLine = new StringBuffer(600);
    	strbCountLine.append("Anzahl gelesener Zeilen (inklusive Überschriftszeile) : "+objReadOperator.intGetRowCount()           ).append("\r\n");
    	 // Skipped rows are reported only when there were any.
    	 if (objReadOperator.lngGetSkippedRow()>0) {
       strbCountLine.append("Anzahl übergangener Zeilen                            : "+objReadOperator.lngGetSkippedRow()).append("\r\n");
    	}
		// Duplicate-header counts are shown from TestDoppelteHeader 1 upward, and new-header
		// counts from 2 upward.
		if (sobjDraveVexParms.intThisTestDoppelteHeader>=1) {
    	strbCountLine.append("Anzahl Zeilen mit doppelten Überschriften             : "+objReadOperator.lngGetDupHeads  ()           ).append("\r\n");
		}
		if (sobjDraveVexParms.intThisTestDoppelteHeader>=2) { 
    	strbCountLine.append("Anzahl Zeilen mit neuen Überschriften                 : "+objReadOperator.lngGetNewHeads  ()           ).append("\r\n");
		}
    	strbCountLine.append("Anzahl Zeilen ohne Fehler (GOOD)                      : "+objReadOperator.lngGetGoodCount   ()         ).append("\r\n");
    	strbCountLine.append("Anzahl Zeilen mit  Fehler (BAD)                       : "+objReadOperator.lngGetBadCount    ()         ).append("\r\n");
    	strbCountLine.append("Anzahl Zeilen mit Antworten in der LOG-Datei          : "+objReadOperator.lngGetLogCount    ());
    	
    	// Logged at level 1, the same level as the per-set start and end messages.
    	svoidProtokoll(strbCountLine.toString(), 1);
    }

    /**
     * Druckt Impressum des Programms auf System.out
     */
    private static void svoidPrintImpressum (){
    	// Goes to System.out rather than the protocol, and is printed only for error number 1.
    	StringBuffer strbImpressum = new StringBuffer();
    	strbImpressum.append("DraveVex   Herkunfts- und Informationssystem Tier").append("\r\n");
    	strbImpressum.append("           Batch-Programm zum Datenaustausch mit der Zentralen Datenbank").append("\r\n");
    	strbImpressum.append("Version:   ").append("49, 01.02.2016 18:00").append("\r\n");
    	strbImpressum.append("\r\n");
        strbImpressum.append("(c) 1998-2015 - Musterbehörde Beispielstadt").append("\r\n");
    	strbImpressum.append("\r\n");
		strbImpressum.append("Aufruf:    DraveVex <Parameter-Datei> ").append("\r\n");
		strbImpressum.append("\r\n");
		// These codes match intDoBatch: numbers outside 0 to 5 become 2, other exceptions give 4,
		// and a NullPointerException gives 5.
		strbImpressum.append("Return:    0 = Verarbeitung ok, Details siehe Ergebns-Dateien").append("\r\n");
		strbImpressum.append("           1 = Impressum ausgegeben, keine weitere Verarbeitung").append("\r\n");
		strbImpressum.append("           2 = Parameter-Fehler, keine weitere Verarbeitung").append("\r\n");
		strbImpressum.append("           3 = Lese-Fehler, Verarbeitung wegen Problemen abgebrochen").append("\r\n");
		strbImpressum.append("           4 = Fehler in Verbindung zum HIT-Server, Verarbeitung abgebrochen").append("\r\n");
		strbImpressum.append("           5 = System-Fehler, Fehlertext bitte an Entwicklung melden").append("\r\n");
		strbImpressum.append("\r\n");
		strbImpressum.append("Bei Abbruch der Verarbeitung stehen weitere Details in Ergebnis-Datei und LOG.").append("\r\n");
		strbImpressum.append("Da der nächste zu bearbeitende Parameter-Set und ggf. die Anzahl der dort").append("\r\n");
		strbImpressum.append("bereits übertragenen Sätze in der Steuerdatei protokolliert wird,").append("\r\n");
		strbImpressum.append("kann an der Stelle des Abbruchs automatisch wieder aufgesetzt werden.").append("\r\n");
		strbImpressum.append("\r\n");
    	System.out.println(strbImpressum.toString());
    }
}
