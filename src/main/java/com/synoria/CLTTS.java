/*
 * Wraps the LTTSWrapper speech engine for the map app. InitLTTS writes a session file, creates the
 * engine, points it at that file and starts it once; LoadSpeaker then picks a voice and language;
 * Speak and Stop drive playback. The mInited flag guards every call, and UnInitLTTS resets it so
 * that init can run again. bIsReading is set by Speak and cleared only by the engine's completion
 * callback.
 */
package com.synoria;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import galrator.tts.wrapper.LTTSWrapper;

public class CLTTS {
    private LTTSWrapper myTts;
    private boolean mInited = false;
    public boolean bIsReading;
    private CTopWnd mTopwnd;
    /**
     * Runs when the engine finishes an utterance. It clears bIsReading and then blocks the
     * engine's callback thread for 300 ms.
     */
    private LTTSWrapper.SpeechCompletedListener speechCompletedListener = new LTTSWrapper.SpeechCompletedListener()
    {
        @Override
        public void onSpeechCompleted() {
            bIsReading = false;
            try
            {
                Thread.sleep(300);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Once the engine reports init, input text is declared UTF-8, whatever status it returns.
     */
    private LTTSWrapper.InitListener ttsInitListener = new LTTSWrapper.InitListener() {
        @Override
        public void onInit(int status) {
            if (myTts != null) {
                myTts.setParam("TextEncoding", "utf-8");
            }
        }
    };

    /**
     * Runs only on the first call, until UnInitLTTS resets mInited. The session file must be
     * written before setIniFile, which reads it from the same default.session path.
     */
    public void InitLTTS(CTopWnd topwnd, String strPath,String strPackageName,String strLisence)
    {
        if(!mInited)
        {
            mTopwnd = topwnd;
            initResFiles(strPath,strPackageName);

            myTts = new LTTSWrapper();
            File		DataDir			= Environment.getDataDirectory();
            String		strDataDir		= DataDir.toString();
            String packDir = strDataDir + "/data/" + strPackageName+"/default.session";
            myTts.setIniFile(packDir);

            myTts.init(ttsInitListener);
            // strLisence is passed to speak straight after init, and before the completion
            // listener is registered; unlike Speak, this does not set bIsReading.
            myTts.speak(strLisence);
            myTts.setOnSpeechCompletedListener(speechCompletedListener);
            mInited = true;
        }
    }

    /**
     * mInited is cleared only when an engine object exists, so after myTts becomes null by another
     * route the flag stays true.
     */
    public void UnInitLTTS()
    {
        if(mInited)
        {
            if(myTts != null)
            {
                myTts.close();
                myTts = null;
                mInited = false;
            }
        }

    }

    /**
     * Returns true only when the speaker is in the engine's queryVoices list, in any case, and the
     * voice and language have been set. A missing voice or a null list closes the engine, so
     * InitLTTS must run again before any further use.
     */
    public boolean LoadSpeaker(String speaker, String lancode)
    {
        boolean bRet = false;
        if(mInited)
        {
            if(myTts != null)
            {
                String[] myVoices = myTts.queryVoices();
                if(myVoices != null)
                {
                    boolean bFindVoice = false;
                    for (int i = 0; i < myVoices.length; i++)
                    {
                        if(myVoices[i].compareToIgnoreCase(speaker)==0)
                        {
                            bFindVoice = true;
                            break;
                        }
                    }

                    if(!bFindVoice)//requested voice is not installed
                    {
                        UnInitLTTS();
                    }
                    else
                    {
                        bIsReading = false;
                        String lang, voice;
                        voice = speaker;
                        // A suffix from the first underscore is dropped before the lookup. For
                        // example, "kate_f" becomes "kate", which maps to en-GB.
                        if(speaker.indexOf("_")>0)
                        {
                            voice = speaker.substring(0, speaker.indexOf("_"));
                        }

                        if(voice.compareToIgnoreCase("Allison")==0
                                || voice.compareToIgnoreCase("Susan")==0
                                || voice.compareToIgnoreCase("Dave")==0
                                || voice.compareToIgnoreCase("Steven")==0)
                        {
                            lang = "en-US";
                        }
                        else if(voice.compareToIgnoreCase("Kate")==0
                                || voice.compareToIgnoreCase("Simon")==0)
                        {
                            lang = "en-GB";
                        }
                        else if(voice.compareToIgnoreCase("Katrin")==0
                                || voice.compareToIgnoreCase("Stefan")==0)
                        {
                            lang = "de";
                        }
                        else if(voice.compareToIgnoreCase("Carmen")==0
                                || voice.compareToIgnoreCase("Jorge")==0)
                        {
                            lang = "es-ES";
                        }
                        else if(voice.compareToIgnoreCase("Giulia")==0
                                || voice.compareToIgnoreCase("Paola")==0
                                || voice.compareToIgnoreCase("Luca")==0)
                        {
                            lang = "it";
                        }
                        else if(voice.compareToIgnoreCase("Florence")==0
                                || voice.compareToIgnoreCase("Juliette")==0
                                || voice.compareToIgnoreCase("Bernard")==0)
                        {
                            lang = "fr";
                        }
                        else if(voice.compareToIgnoreCase("Charlotte")==0
                                || voice.compareToIgnoreCase("Olivier")==0)
                        {
                            lang = "fr-CA";
                        }
                        else if(voice.compareToIgnoreCase("Esperanza")==0)
                        {
                            lang = "es-ES";
                        }
                        else if(voice.compareToIgnoreCase("Linlin")==0
                                || voice.compareToIgnoreCase("Lisheng")==0)
                        {
                            lang = "zh";
                        }
                        else if(voice.compareToIgnoreCase("Saskia")==0
                                || voice.compareToIgnoreCase("Willem")==0)
                        {
                            lang = "nl";
                        }
                        else
                        {
                            // An unknown base name falls back to the first en-US voice, even
                            // though the full speaker name was found in the installed list.
                            lang = "en-US";
                            voice = "Allison";
                        }

                        // Only the first letter is upper-cased, so "kate" is set as "Kate"; an
                        // empty base name would throw here.
                        voice = voice.substring(0, 1).toUpperCase() + voice.substring(1);

                        if(myTts != null)
                        {
                            myTts.setVoice(voice);
                            myTts.setLanguage(lang);
                            myTts.setVolume(100);

                            bRet = true;
                        }
                        else
                        {
                            mInited = false;
                        }

                    }
                }
                else
                {
                    UnInitLTTS();
                }

            }

        }

        return bRet;
    }

    /**
     * Only nType 0 speaks; every other type is ignored without error.
     */
    public void Speak(String sentence, int nType)
    {
        if(mInited)
        {
            if(nType == 0)
            {
                if(myTts != null)
                {
                    bIsReading = true;
                    myTts.speak(sentence);
                }
            }

        }
    }

    /**
     * Stop does not clear bIsReading; that is left to the completion callback.
     */
    public void Stop()
    {
        if(mInited)
        {
            if(myTts != null)
            {
                myTts.stop();
            }

        }

    }

    // Writes the engine's default.session file with the data, library and licence paths.
    private void initResFiles(String strPath,String strPackageName)
    {
        // strPath is joined without a separator, so it must end with one. For example,
        // "/sdcard/app/" gives "/sdcard/app/TTS/data".
        String dataDirStr = strPath+"TTS/data";
        String licDirStr = strPath+"TTS";

        String[] defSessData =
                {
                        "",
                        "",
                        "",
                        "\"LogFile\" = \"\"",
                        "\"TraceFile\" = \"\"",
                        "\"TextFormat\" = \"autodetect\""
                };

        File dataDir = new File(dataDirStr);
        // When the external data folder is missing, DataPath falls back to a fixed absolute path.
        if (dataDir.exists())
            defSessData[0] = "\"DataPath\" = \"" + dataDirStr + "\"";
        else
            defSessData[0] = "\"DataPath\" = \"/GalratorTTS/data\"";

        File		DataDir			= Environment.getDataDirectory();
        String		strDataDir		= DataDir.toString();
        String packName = strPackageName;
        String packDir = strDataDir + "/data/" + packName;
        File defSessFile = new File(packDir+"/default.session");

        defSessData[1] = "\"LibraryPath\" = \"" + packDir + "/lib\"";

        defSessData[2] = "\"LicenseFile\" = \"" + licDirStr + "/LicenseCode.txt\"";

        File licDir = new File(licDirStr);
        File defSessDir = new File(defSessFile.getParent());

        try {
            licDir.mkdir();
            defSessDir.mkdir();
            // createNewFile returns false for an existing file, so the old file is deleted and
            // created again empty before writing.
            if (!defSessFile.createNewFile())
            {
                defSessFile.delete();
                defSessFile.createNewFile();
            }

            PrintWriter pw = new PrintWriter(defSessFile);
            for (int i=0; i< defSessData.length; ++i)
                pw.println(defSessData[i]);

            pw.close();
        }
        catch (IOException e) {
            // Failures are only logged; InitLTTS then goes on with whatever session file is on
            // disk.
            e.printStackTrace();
        }
        catch (SecurityException se) {
            se.printStackTrace();
        }
    }
}
