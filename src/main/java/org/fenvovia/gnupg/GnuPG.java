package org.fenvovia.gnupg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * <P>GnuPG functions</P>
 * 
 * <P>Everything is available as static methods.</P>
 *
 */
public class GnuPG {

  /**
   * RSA
   */
  public static final int PUBKEY_ALGO_RSA     =	1;

  /**
   * RSA encrypt only
   */
  public static final int PUBKEY_ALGO_RSA_E	  =	2;

  /**
   * RSA sign only
   */
  public static final int PUBKEY_ALGO_RSA_S	  =	3;

  /**
   * El-Gamal encrypt only
   */
  public static final int PUBKEY_ALGO_ELGAMAL_E =	16;

  /**
   * DSA
   */
  public static final int PUBKEY_ALGO_DSA	    = 17;

  /**
   * El-Gamal sign and encrypt
   */
  public static final int PUBKEY_ALGO_ELGAMAL 	=	20;

  /**
   * Secret key
   */
  public static final int SECKEY                =	1;

  /**
   * Secret subkey
   */
  public static final int SSBKEY                =	2;

  /**
   * Public key
   */
  public static final int PUBKEY                =	3;

  /**
   * Public subkey
   */
  public static final int SUBKEY                =	4;

  public static final int RESULT_NOT_INSTALLED  =	-1;

  public static final int RESULT_OK             =	0;

  /**
   * Signature created
   */
  public static final int RESULT_SIG_CREATED    =	0;

  /**
   * Signature terminated
   */
  public static final int RESULT_SIG_TERMINATED =	1;

  /**
   * Already signed
   */
  public static final int RESULT_SIG_ALREADY    =	2;

  public static final int RESULT_DECRYPTION_OK	=	0;

  public static final int RESULT_DECRYPTION_NG  =	1;

  /**
   * No signature found
   */
  public static final int RESULT_NOSIG          =	-1;

  /**
   * Good signature found
   */
  public static final int RESULT_GOODSIG        =	0;

  /**
   * Bad signature found
   */
  public static final int RESULT_BADSIG         =	1;

  /**
   * Error during checking signature
   */
  public static final int RESULT_ERRSIG         =	2;

  public static final int RESULT_NO_SECKEY      =	1;

  public static final int REASON_OK               =	0;

  /**
   * Signature has expired.
   */
  public static final int REASON_EXPSIG           =	1;

  /**
   * A key used to create the signature has expired.
   */
  public static final int REASON_EXPKEYSIG        =	2;

  /**
   * A hash algorithm has been used which is not supported by
   * the other GnuPG software.
   */
  public static final int REASON_ALGORITHM        =	3;

  /**
   * The required public key is not available.
   */
  public static final int REASON_NO_PUBKEY        =	4;

  /**
   * A bad passphrase was specified.
   */
  public static final int REASON_BAD_PASSPHRASE	  =	5;

  public static final int TRUST_BASE              =	3;

  /**
   * Keys revoked.
   */
  public static final int TRUST_REVOKED           =	-3;

  /**
   * Keys that are expired.
   */
  public static final int TRUST_EXPIRED           =	-2;

  /**
   * Keys that are disabled.
   */
  public static final int TRUST_DISABLED          =	-1;

  /**
   * Keys whose owner-trust is invalid.
   */
  public static final int TRUST_INVALID           =	0;

  /**
   * Keys whose owner-trust is undefined.
   */
  public static final int TRUST_UNDEFINED         =	1;

  /**
   * Keys whose owner-trust is never.
   */
  public static final int TRUST_NEVER             =	2;

  /**
   * Keys whose owner-trust is marginal.
   */
  public static final int TRUST_MARGINAL          =	3;

  /**
   * Keys whose owner-trust is full.
   */
  public static final int TRUST_FULL              =	4;

  /**
   * Keys whose owner-trust is ultimate.
   */
  public static final int TRUST_ULTIMATE          =	5;

  public static final String S_ARMOR_BEGIN = "-----BEGIN PGP SIGNATURE-----";
  public static final String S_ARMOR_END = "-----END PGP SIGNATURE-----";
  public static final String S_ARMOR_SENTINEL = "-----";
  public static final String S_EXT_ASC = ".asc";
  public static final String S_EXT_GPG = ".gpg";
  public static final String S_EXT_SIG = ".sig";
  public static final String S_GNUPG = "gnupg";

  /**
   * add a system key which has not been imported.
   *
   * @param sk GnuPGSystemKey
   */
  public synchronized static void addSystemKey(GnuPGSystemKey sk) {
    // Keys are deduplicated by fingerprint, and an already imported key is never queued.
    if (_loUnimported == null) _loUnimported = new LinkedList<GnuPGSystemKey>();

    for (GnuPGSystemKey skT : _loUnimported) {
      if (skT.getFingerprint().equals(sk.getFingerprint())) return;
    }

    if (!sk.isImported()) _loUnimported.add(sk);
  }

  /**
   * add a GnuPGUpdateListener instance.
   *
   * @param listener GnuPGUpdateListener
   */
  public synchronized static void addUpdateListener(GnuPGUpdateListener listener) {
    if (_manUpdate == null) _manUpdate = new GnuPGUpdateManager();
    _manUpdate.addListener(listener);
  }

  /**
   * check signatures of a user.
   *
   * @param user GnuPGUser
   * @return int
   */
  public synchronized static int checkSignatures(GnuPGUser user) {
    // A null photo directory makes parseResponse skip icon creation for photo IDs.
    _sDirPhoto = null;
    _user = user;
    // The name iterator and current user drive parseResponse, which assigns each listed uid line's
    // signatures to the next name in this order.
    _iteratorNames = _user.iterator();

    _user.setSignatureChecked(true);

    // "0x" plus the full fingerprint makes gpg select exactly this key.
    return closeSignatures(command(null, null, "--check-sigs 0x" + user.getPrimaryKey().getFingerprint(), ""));
  }

  /**
   * check signatures of a user.
   * 
   * With this method, Photo IDs are displayed and photo files
   * are generated in the given directory.
   * 
   * @param user GnuPGUser
   * @param sDirPhoto String path to photo directory.
   * @return int
   */
  public synchronized static int checkSignatures(GnuPGUser user, String sDirPhoto) {
    _sDirPhoto = sDirPhoto;
    _user = user;
    _iteratorNames = _user.iterator();

    _user.setSignatureChecked(true);
    _indexPhoto = 1;
    GnuPGPhoto.clearIcons(user, _sDirPhoto);

    return closeSignatures(command(null, null, "--show-photos --check-sigs 0x" + user.getPrimaryKey().getFingerprint(), ""));
  }

  /**
   * The last name's signatures are closed by a following sub line only, which a key without
   * subkeys does not have.
   */
  private static int closeSignatures(int iResult) {
    // setSignatures keeps the previous signatures when the list is empty
    if (_vectorSigs != null) _name.setSignatures(_vectorSigs);
    _vectorSigs = null;

    return iResult;
  }

  /**
   * decrypt a file and create a decoded file.
   *
   * @param output GnuPGOutput
   * @param input GnuPGInput
   * @param sPathOutput String path to the decoded file.
   * @param sPath String path to the encripted file.
   * @return RESULT_DECRYPTION_OK or RESULT_DECRYPTION_NG
   */
  public static int decrypt(GnuPGOutput output,
                            GnuPGInput input,
                            String sPathOutput,
                            String sPath)
  {
    // A run without a decryption status line, such as for a missing input file, did not decrypt.
    return command(output, input, arguments("--decrypt", "-o", sPathOutput), sPath, RESULT_DECRYPTION_NG);
  }

  /**
   * deletes keys from the public keyring.
   *
   * @param sUID String List of requested specifications
   * @return RESULT_OK or RESULT_NOT_INSTALLED
   */
  public static int deleteKey(String sUID) {
    List<String> loArgs = arguments("--delete-key", "--");
    loArgs.addAll(split(sUID));

    return command(null, null, loArgs, "");
  }

  /**
   * deletes keys from the secret keyring.
   *
   * @param sUID String List of requested specifications
   * @return RESULT_OK or RESULT_NOT_INSTALLED
   */
  public static int deleteSecretKey(String sUID) {
    List<String> loArgs = arguments("--delete-secret-key", "--");
    loArgs.addAll(split(sUID));

    return command(null, null, loArgs, "");
  }

  /**
   * deletes a user ID from the public keyring.
   *
   * @param sUID String List of requested specifications
   * @param id int index of the User ID
   * @return RESULT_OK or RESULT_NOT_INSTALLED
   */
  public static int deleteUserID(String sUID, int id) {
    // Selects the user ID by index, deletes it, then saves; "keyedit.remove.uid.okay" is answered
    // YES in command.
    String[] as = {String.valueOf(id), "deluid", "save"};

    return GnuPG.editKey(new GnuPGEditInput(as), sUID);
  }

  /**
   * Disable a key.
   *
   * @param sUID String List of requested specifications
   * @return RESULT_OK or RESULT_NOT_INSTALLED
   */
  public static int disableKey(String sUID) {
    String[] as = {"disable"};

    return GnuPG.editKey(new GnuPGEditInput(as), sUID);
  }

  /**
   * Edit a key, primary key or subkey.
   * 
   * See GnuPGEditInput class and GnuPG API for details.
   *
   * @param input GnuPGInput
   * @param sUID String List of requested specifications
   * @return RESULT_OK or RESULT_NOT_INSTALLED
   */
  public static int editKey(GnuPGInput input,
                            String sUID)
  {
    List<String> loArgs = arguments("--edit-key", "--");
    loArgs.addAll(split(sUID));

    return command(null, input, loArgs, "");
  }

  /**
   * Enable a key.
   *
   * @param sUID String List of requested specifications
   * @return RESULT_OK or RESULT_NOT_INSTALLED
   */
  public static int enableKey(String sUID) {
    String[] as = {"enable"};

    return editKey(new GnuPGEditInput(as), sUID);
  }

  /**
   * encrypt a file.
   *
   * @param sUID String List of requested specifications
   * @param sPath String path to the encripting file.
   * @return RESULT_OK or RESULT_NOT_INSTALLED
   */
  public static int encrypt(String sPath, String sUID) {
    return command(null,
                   null,
                   arguments("--encrypt", "--recipient", sUID),
                   sPath);
  }

  /**
   * encrypt a file.
   *
   * @param sPath String path to the encripting file.
   * @param collectionUID Collection
   * @return RESULT_OK or RESULT_NOT_INSTALLED
   */
  public static int encrypt(String sPath, Collection<String> collectionUID) {
    return encrypt(null, sPath, collectionUID, "");
  }

  /**
   * encrypt a file.
   *
   * @param input GnuPGInput
   * @param sPath String path to the encripting file.
   * @param collectionUID Collection
   * @param sOption String
   * @return RESULT_OK or RESULT_NOT_INSTALLED
   */
  public static int encrypt(GnuPGInput input,
                            String sPath,
                            Collection<String> collectionUID,
                            String sOption)
  {
    List<String> loArgs = arguments("--encrypt");
    loArgs.addAll(split(sOption));

    for (String sUID : collectionUID) {
      loArgs.addAll(arguments("--recipient", sUID));
    }

    return command(null, 
                   input, 
                   loArgs, 
                   sPath);
  }

  /**
   * encrypt a file.
   *
   * @param sUID String List of requested specifications
   * @param sPath String path to the encripting file.
   * @return RESULT_OK or RESULT_NOT_INSTALLED
   */
  public static int encryptArmor(String sPath, String sUID) {
    return command(null,
                   null,
                   arguments("--encrypt", "--armor", "--recipient", sUID),
                   sPath);
  }

  /**
   * encrypt with a symmetric cipher using a passphrase.
   *
   * @param sPath String path to the encripting file.
   * @param sPhrase String passphrase
   * @return RESULT_OK or RESULT_NOT_INSTALLED
   */
  public static int encryptSymmetric(String sPath, String sPhrase) {
    // Passing the passphrase through GnuPGPhraseInput answers the hidden prompt without user
    // interaction.
    return command(null, 
    		           new GnuPGPhraseInput(sPhrase),
                   "--symmetric ",
                   sPath);
  }

  /**
   * export keys.
   *
   * UID specified should be unique, or and error will be occur.<BR/>
   * No override.
   *
   * @param sPath String path to the new file.
   * @param sUID String List of requested specifications
   * @return RESULT_OK or RESULT_NOT_INSTALLED
   */
  public static int exportKey(String sPath, String sUID) {
    List<String> loArgs = arguments("--export", "--output", sPath, "--");
    loArgs.addAll(split(sUID));

    return command(null, null, loArgs, "");
  }

  /**
   * export a secret key with the ascii armor.
   *
   * UID specified should be unique, or and error will be occur.<BR/>
   * No override.
   *
   * @param sUID String List of requested specifications
   * @return secretKey String
   */
  public static String exportSecretKey(String sUID) {
    // Spaces are removed so a fingerprint written in groups is passed as one argument.
    sUID = sUID.replaceAll(" ", "");

    List<String> loArgs = arguments("--export-secret-key", "--armor", "--");
    loArgs.addAll(split(sUID));

    return commandAsciiPipe(null,
                            null,
                            loArgs,
                            "");
  }

  /**
   * export keys.
   *
   * UID specified should be unique, or and error will be occur.
   *
   * @param sPath String path to the file.
   * @param sUID String List of requested specifications
   * @return RESULT_OK or RESULT_NOT_INSTALLED
   */
  public static int exportKeyArmor(String sPath, String sUID) {
    List<String> loArgs = arguments("--export", "--armor", "--output", sPath, "--");
    loArgs.addAll(split(sUID));

    return command(null, null, loArgs, "");
  }

  /**
   * fire update event.
   *
   * GnuPGUser and Algo data are not changed.
   * 
   */
  public static void fireUpdate() {
    // Throws NullPointerException if no update listener was ever added, because the manager is
    // created only in addUpdateListener.
    _manUpdate.fireUpdate();
  }

  /**
   * generate a key pair.
   *
   * @param input GnuPGInput
   * @return RESULT_OK or RESULT_NOT_INSTALLED
   */
  public static int generateKeyPair(GnuPGInput input) {
    return command(null, input, "--gen-key", "");
  }

  /**
   * generate a revocation certificate.
   *
   * @param input GnuPGInput
   * @param sPath String path to the certificate file.
   * @param sUID String List of requested specifications
   * @return RESULT_OK or RESULT_NOT_INSTALLED
   */
  public static int generateRevocationCertificate(GnuPGInput input,
		                                              String sPath,
		                                              String sUID)
  {
    List<String> loArgs = arguments("--gen-revoke", "--output", sPath, "--");
    loArgs.addAll(split(sUID));

    return command(null, input, loArgs, "");
  }

  /**
   * get a GnuPGUser instance.
   *
   * @param sID String ID of an user without white-spaces.
   */
  public synchronized static GnuPGUser getUser(String sID) {
    // Returns null when no public key with this ID was listed, or throws if updateKeys has never
    // run, since _ht is created there.
    return _ht.get(sID);
  }

  /**
   * get version and related information of the GnuPG system.
   *
   * @return GnuPGVersion
   */
  public synchronized static GnuPGVersion getVersion() {
    // Only the first call starts gpg to useful effect: the version object is created once and
    // kept.
    command(null, null, "--version", "");

    return _version;
  }

  /**
   * import keys.
   * 
   * Details of the result are returned via GnuPGOutput.
   *
   * @param output GnuPGOutput
   * @param sPath String path to GnuPG public key files.
   * @return RESULT_OK
   */
  public static int importKey(GnuPGOutput output, String sPath) {
    output.clear();
    output.setOutputFor(GnuPGOutput.OUTPUT_IMPORT);

    return command(output, null, "--import", sPath);
  }

  /**
   * get list of public GnuPGUser.
   *
   * @return Set
   */
  public synchronized static Set<GnuPGUser> listPublicKeys() {
    // The sorted set is built once from the raw list, which is then released; updateKeys resets
    // both to force a rebuild.
    if (_setPublic == null) {
      _setPublic = new TreeSet<GnuPGUser>(new GnuPGComparator());
      _setPublic.addAll(_loPublic);
      _loPublic = null;
    }

    return _setPublic;
  }

  /**
   * get list of secret GnuPGUser.
   *
   * @return Set
   */
  public synchronized static Set<GnuPGUser> listSecretKeys() {
    // Same lazy build as the public set; calling this before updateKeys throws because _loSecret
    // is null.
    if (_setSecret == null) {
      _setSecret = new TreeSet<GnuPGUser>(new GnuPGComparator());
      _setSecret.addAll(_loSecret);
      _loSecret = null;
    }

    return _setSecret;
  }

  /**
   * get a list of system keys which have not imported.
   * 
   * Returns GnuPGSystemKey list.
   */
  public synchronized static List<GnuPGSystemKey> listUnimportedSystemKeys() {
    if (_loUnimported == null) _loUnimported = new LinkedList<GnuPGSystemKey>();

    return _loUnimported;
  }

  /**
   * get keys from a key server to the public keyring.
   * 
   * Details of the result are returned via GnuPGOutput.
   *
   * @param output GnuPGOutput
   * @param sServer String URL of the requested key server
   * @param sID String ID of public keys
   * @return RESULT_OK
   */
  public static int receiveKey(GnuPGOutput output,
                               String sServer,
                               String sID)
  {
    output.clear();
    output.setOutputFor(GnuPGOutput.OUTPUT_IMPORT);

    List<String> loArgs = arguments("--keyserver", sServer, "--recv-keys", "--");
    loArgs.addAll(split(sID));

    return command(output, null, loArgs, "");
  }

  /**
   * update GnuPGKey instances contained in the GnuPGUser instance.
   *
   * Details of the result are returned via GnuPGOutput.
   * 
   * @param output GnuPGOutput
   * @param sPath String path to GnuPG public key files.
   * @return RESULT_OK or RESULT_NOT_INSTALLED
   */
  public static int refreshKey(GnuPGOutput output, String sPath) {
    output.clear();
    output.setOutputFor(GnuPGOutput.OUTPUT_REFRESH);

    return command(output, null, "--import", sPath);
  }

  /**
   * update keys on the public keyring.
   *
   * Details of the result are returned via GnuPGOutput.
   * 
   * @param output GnuPGOutput
   * @param sServer String URL of the requested key server
   * @param sUID String List of requested specifications
   * @return RESULT_OK
   */
  public static int refreshKey(GnuPGOutput output,
                               String sServer,
                               String sUID)
  {
    output.clear();
    output.setOutputFor(GnuPGOutput.OUTPUT_REFRESH);

    List<String> loArgs = arguments("--keyserver", sServer, "--refresh-keys", "--");
    loArgs.addAll(split(sUID));

    return command(output,
                   null,
                   loArgs,
                   "");
  }

  /**
   * search a key in a key server.
   *
   * Details of the result are returned via GnuPGOutput.
   * 
   * @param output GnuPGOutput
   * @param input GnuPGInput
   * @param sServer String URL of the requested key server
   * @param sString String List of requested specifications
   * @return RESULT_OK or RESULT_NOT_INSTALLED
   */
  public static int searchKey(GnuPGOutput output,
                              GnuPGInput input,
                              String sServer,
                              String sString)
  {
    output.clear();
    output.setOutputFor(GnuPGOutput.OUTPUT_IMPORT);

    List<String> loArgs = arguments("--keyserver", sServer, "--search-keys", "--");
    loArgs.addAll(split(sString));

    return command(output, input, loArgs, "");
  }

  /**
   * send keys from the public keyring to a key server.
   *
   * @param sServer String URL of the requested key server
   * @param sUID String List of requested specifications
   * @return RESULT_OK or RESULT_NOT_INSTALLED
   */
  public static int sendKey(String sServer, String sUID) {
    List<String> loArgs = arguments("--keyserver", sServer, "--send-keys", "--");
    loArgs.addAll(split(sUID));

    return command(null,
                   null,
                   loArgs,
                   "");
  }

  /**
   * set a logger.
   *
   * @param logger Logger
   */
  public synchronized static void setLogger(Logger logger) {
    _logger = logger;
  }

  /**
   * set path to GnuPG executable.
   *
   * It must be set before using the other methods.<BR> 
   * <BR>
   * For Mac, the path may be "/usr/local/bin/gpg", for Windows 2000/XP, it may be "C:\\Program Files\\GNU\\GnuPG\\gpg.exe".
   * 
   * @param sPath String to GnuPG executable
   */
  public synchronized static void setPath(String sPath) {
    _sPathGpg = sPath;
  }

  /**
   * set a progress monitor for key generation.
   * 
   * <P>This method is used for updating a progress dialog, etc. Progress is counted by
   * FC_PROGRESS for key generation, and updating should be transparent to GnuPG engine.
   * </P>
   *
   * @param monitor GnuPGProgressMonitor
   */
  public synchronized static void setProgressMonitor(GnuPGProgressMonitor monitor) {
    _monitor = monitor;
  }

  /**
   * set trust value.
   *
   * @param sUID String List of requested specifications
   * @param iTrust Integer value of Trust
   * @return RESULT_OK or RESULT_NOT_INSTALLED
   */
  public static int setTrust(String sUID, int iTrust) {
    // Sent as edit commands: "trust" followed by the numeric trust choice.
    String[] as = {"trust", String.valueOf(iTrust)};

    return GnuPG.editKey(new GnuPGEditInput(as), sUID);
  }

  /**
   * sign a file.
   *
   * @param input GnuPGInput
   * @param sPath String path to the signed file.
   * @param sUID String List of requested specifications
   * @return RESULT_OK or RESULT_NOT_INSTALLED
   */
  public static int sign(GnuPGInput input, String sPath, String sUID) {
    return command(null, input, arguments("--detach-sign", "-u", sUID), sPath);
  }

  /**
   * sign and encrypt a file.
   *
   * @param input GnuPGInput
   * @param sPath String path to the signed file.
   * @param sUID String List of requested specifications for the sender's key
   * @param collectionUID String List of requested specifications for the recipient's key
   * @return RESULT_OK or RESULT_NOT_INSTALLED
   */
  public static int signAndEncrypt(GnuPGInput input,
                                   String sPath,
                                   String sUID,
                                   Collection<String> collectionUID)
  {
    List<String> loArgs = arguments("--encrypt", "--sign", "-u", sUID);

    for (String sRecipient : collectionUID) {
      loArgs.addAll(arguments("--recipient", sRecipient));
    }

    return command(null, input, loArgs, sPath);
  }

  /**
   * sign a file.
   *
   * @param input GnuPGInput
   * @param sPath String path to the signed file.
   * @param sUID String List of requested specifications
   * @return RESULT_OK or RESULT_NOT_INSTALLED
   */
  public static int signArmor(GnuPGInput input,
                              String sPath,
                              String sUID)
  {
    return command(null,
                   input,
                   arguments("--detach-sign", "--armor", "-u", sUID),
                   sPath);
  }

  /**
   * sign a user as a friend.
   *
   * @param input GnuPGInput
   * @param userThat GnuPGUser
   * @param sUIDSelf String List of requested specifications for the sender's key
   * @return RESULT_OK or RESULT_NOT_INSTALLED
   */
  public static int signKey(GnuPGInput input,
                            GnuPGUser userThat,
                            String sUIDSelf)
  {
    return signKey(input, "0x" + userThat.getPrimaryKey().getFingerprint(), sUIDSelf);
  }

  /**
   * sign a user as a friend.
   *
   * @param input GnuPGInput
   * @param sUIDThat String List of requested specifications for the recipients
   * @param sUIDSelf String List of requested specifications for the sender's key
   * @return RESULT_OK or RESULT_NOT_INSTALLED
   */
  public static int signKey(GnuPGInput input,
                            String sUIDThat,
                            String sUIDSelf)
  {
    List<String> loArgs = arguments("--sign-key", "-u", sUIDSelf, "--");
    loArgs.addAll(split(sUIDThat));

    return command(null,
                   input,
                   loArgs,
                   "");
  }

  /**
   * update GnuPGKey instances contained in the GnuPGUser instance.
   *
   * @return RESULT_OK or RESULT_NOT_INSTALLED
   */
  public synchronized static int updateKeys() {
    // Rebuilds both key lists from fresh listings; the cached sorted sets are cleared so the next
    // listPublicKeys or listSecretKeys call rebuilds them.
    int iResult = RESULT_OK;

    if (_ht == null) _ht = new Hashtable<String, GnuPGUser>();

    _setPublic = null;
    _setSecret = null;
    _user = null;

    // Public keys must be listed before secret keys because pairing below looks up public users in
    // _ht by primary key ID.
    _loPublic = new LinkedList<GnuPGUser>();
    command(null,
            null,
            "--with-colons --list-public-keys --fixed-list-mode --with-fingerprint --with-fingerprint",
            "");

    _loSecret = new LinkedList<GnuPGUser>();
    iResult = command(null,
                      null,
                      "--with-colons --list-secret-keys --fixed-list-mode --with-fingerprint --with-fingerprint",
                      "");

    for (Iterator<GnuPGUser> iteratorSecret = _loSecret.iterator(); iteratorSecret.hasNext();)
    {
      GnuPGUser userSecret = iteratorSecret.next();
      GnuPGUser userPublic = _ht.get(userSecret.getPrimaryKey().getID());
      if (userPublic != null) userPublic.setPair(userSecret);
    }

    // Listeners are notified only when the secret listing ended with RESULT_OK; the public listing
    // result is not checked.
    if (iResult == RESULT_OK) {
      if (_manUpdate != null) _manUpdate.fireUpdate();
    }

    return iResult;
  }

  /**
   * verify signature.
   *
   * @param output GnuPGOutput
   * @param sPath String path to the signature file.
   * @return RESULT_NOSIG or RESULT_GOODSIG
   */
  public static int verify(GnuPGOutput output, String sPath) {
    output.clear();
    output.setOutputFor(GnuPGOutput.OUTPUT_VERIFY);

    // A run without a signature status line, such as for a missing file, found no signature.
    return command(output, null, arguments("--verify"), sPath, RESULT_NOSIG);
  }

  private synchronized static String commandAsciiPipe(GnuPGOutput output,
                                                      GnuPGInput input,
                                                      String sCommand,
                                                      String sPath) 
  {
    return commandAsciiPipe(output, input, split(sCommand), sPath);
  }

  /**
   * Returns gpg's stdout as text, each line ended by the platform line separator; returns null on
   * any failure. Status lines also go to stdout here and are included in the text.
   */
  private synchronized static String commandAsciiPipe(GnuPGOutput output,
                                                      GnuPGInput input,
                                                      List<String> loArgs,
                                                      String sPath) 
  {
    try {
      /*
       * Start gpg and collect its standard output
       */
      Process process = start(loArgs, sPath);
      // nothing is answered on the command input
      process.getOutputStream().close();

      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(),
                                                                       "UTF-8"));
      String out = "";
      String l; 
      while( (l=reader.readLine() ) != null){

    	  out+=l+System.getProperty("line.separator");
      }
      reader.close();

      return out;
    }
    catch (IOException ex) {
    }
    catch (Throwable ex) {
      ex.printStackTrace();
    }

    return null;
  }

  /**
   * Skips null and empty strings, so optional arguments can be passed unconditionally.
   */
  private static List<String> arguments(String... as) {
    List<String> loArgs = new LinkedList<String>();

    for (String s : as) {
      if (s != null && s.length() > 0) loArgs.add(s);
    }

    return loArgs;
  }

  private static List<String> split(String s) {
    // Splits on runs of whitespace after trimming; null gives an empty list, so a multi-word UID
    // becomes several arguments.
    return arguments(s == null ? new String[0] : s.trim().split("\\s+"));
  }

  private static Process start(List<String> loArgs, String sPath) throws IOException {
    // Status lines go to stdout (fd 1) and answers are read from stdin (fd 0), which is how
    // command parses prompts and replies to them. Arguments that are null or empty are dropped, so
    // an unset path leaves only the options.
    List<String> loCommand = arguments(_sPathGpg, "--status-fd", "1", "--command-fd", "0", "--no-tty");
    loCommand.addAll(loArgs);

    if (sPath != null && sPath.length() > 0) {
      // "--" ends option parsing so a path starting with '-' is taken as a file name.
      loCommand.add("--");
      loCommand.add(sPath);
    }

    // Nothing reads gpg's messages, so they are discarded rather than left to fill the pipe and
    // stop gpg.
    return new ProcessBuilder(loCommand).redirectError(ProcessBuilder.Redirect.DISCARD).start();
  }

  private synchronized static int command(GnuPGOutput output,
                                          GnuPGInput  input,
                                          String      sCommand,
                                          String      sPath)
  {
    return command(output, input, split(sCommand), sPath);
  }

  private synchronized static int command(GnuPGOutput  output,
                                          GnuPGInput   input,
                                          List<String> loArgs,
                                          String       sPath)
  {
    return command(output, input, loArgs, sPath, RESULT_OK);
  }

  /**
   * Runs gpg once and interprets each stdout line; returns the last result code set by a status
   * line, iResult if none, or RESULT_NOT_INSTALLED when an IOException occurs, such as when the
   * executable cannot be started.
   */
  private synchronized static int command(GnuPGOutput  output,
                                          GnuPGInput   input,
                                          List<String> loArgs,
                                          String       sPath,
                                          int          iResult)
  {
    BufferedReader reader = null;
    PrintWriter writer = null;

    try {
      /*
       * Start gpg with status output and command input
       */
      Process process = start(loArgs, sPath);
      writer = new PrintWriter(process.getOutputStream(), true);
      reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));

      String s; while ((s = reader.readLine()) != null) {
        if (_logger != null) _logger.finest("gpg: " + s);

        // The version line creates _version only once; the "Home: " line assumes a version line
        // came first in the same or an earlier run.
        if (s.startsWith(S_VERSION)) {
          if (_version == null) {
            _version = new GnuPGVersion();
            _version.setVersionString(s.substring(S_VERSION.length()));
          }
        }
        else if (s.startsWith(S_HOME)) {
          // _version is null here unless a version line has already been read.
          _version.setHomeDirectory(s.substring(S_HOME.length()));
        }
        else {
          List<?> loParsed = parseResponse(s);

          // Index 0 is always the line type from parseResponse; unrecognised lines carry
          // CODE_UNDEF and are ignored.
          switch (((Integer)loParsed.get(CNT_FIELD_TYPE)).intValue()) {
          case TYPE_GNUPG:
            switch (((Integer)loParsed.get(1)).intValue()) {
            case FC_UNEXPECTED:
              break;
            case FC_BAD_PASSPHRASE:
              iResult = RESULT_SIG_TERMINATED;
              // input must be non-null for commands that can ask for a passphrase, or this throws
              // and is swallowed by the Throwable catch.
              input.setReason(REASON_BAD_PASSPHRASE);
              break;
            case FC_GOODSIG:
              iResult = RESULT_GOODSIG;
              output.setPublicKeyName(getTailString(loParsed, CNT_ITEM_X_SIG),
                                      (String)loParsed.get(CNT_ITEM_LONG_ID));
              break;
            case FC_BADSIG:
              iResult = RESULT_BADSIG;
              output.setPublicKeyName(getTailString(loParsed, CNT_ITEM_X_SIG),
                                      (String)loParsed.get(CNT_ITEM_LONG_ID));
              break;
            case FC_ERRSIG:
              iResult = RESULT_ERRSIG;
              // The first character of the return code chooses the reason; only codes starting
              // with '4' and '9' are mapped.
              switch (((String)loParsed.get(CNT_ITEM_ERRSIG_RC)).charAt(0)) {
              case CASE_ERRSIG_ALGORITHM:
                output.setVerifiedReason(REASON_ALGORITHM);
                break;
              case CASE_ERRSIG_NO_PUBKEY:
                output.setVerifiedReason(REASON_NO_PUBKEY);
                break;
              default:
                break;
              }
              break;
            case FC_EXPSIG:
              output.setVerifiedReason(REASON_EXPSIG);
              break;
            case FC_EXPKEYSIG:
              output.setVerifiedReason(REASON_EXPKEYSIG);
              break;
            case FC_VALIDSIG:
              // The status gives seconds since the epoch; multiplying by 1000 gives milliseconds,
              // e.g. 1000000000 becomes 1000000000000.
              output.setSignatureTime(Long.parseLong((String)loParsed.get(CNT_ITEM_VALIDSIG_TIMESTAMP)) * 1000);
              break;
            case FC_IMPORTED:
              output.setPublicKeyName(getTailString(loParsed, CNT_ITEM_X_SIG),
                                      (String)loParsed.get(CNT_ITEM_LONG_ID));
              break;
            case FC_IMPORT_OK:
              output.setFingerprint((String)loParsed.get(CNT_ITEM_FINGERPRINT));
              break;
            case FC_TRUST_UNDEFINED:
              output.setPublicKeyValidity(TRUST_UNDEFINED);
              break;
            case FC_TRUST_NEVER:
              output.setPublicKeyValidity(TRUST_NEVER);
              break;
            case FC_TRUST_MARGINAL:
              output.setPublicKeyValidity(TRUST_MARGINAL);
              break;
            case FC_TRUST_FULL:
              output.setPublicKeyValidity(TRUST_FULL);
              break;
            case FC_TRUST_ULTIMATE:
              output.setPublicKeyValidity(TRUST_ULTIMATE);
              break;
            case FC_NO_SECKEY:
              iResult = RESULT_NO_SECKEY;
              break;
            case FC_DECRYPTION_OK:
              iResult = RESULT_DECRYPTION_OK;
              break;
            case FC_DECRYPTION_NG:
              iResult = RESULT_DECRYPTION_NG;
              break;
            case FC_PROGRESS:
              if (_monitor != null) _monitor.makeProgress();
              break;
            case FC_NODATA:
              iResult = RESULT_DECRYPTION_NG;
              break;
            case FC_GET_BOOL:
              {
                String sKeyword = (String)loParsed.get(CNT_ITEM_GET_X);

                // only these questions are confirmed, all others are declined
                if (sKeyword.equals("openfile.overwrite.okay")
                    || sKeyword.equals("sign_uid.okay")
                    || sKeyword.equals("keyedit.sign_all.okay")
                    || sKeyword.equals("keyedit.remove.uid.okay")
                    || sKeyword.equals("photoid.jpeg.size")
                    || sKeyword.equals("delete_key.okay")
                    || sKeyword.equals("delete_key.secret.okay")
                    || sKeyword.equals("change_passwd.empty.okay")
                    || sKeyword.equals("ask_revocation_reason.okay")
                    || sKeyword.equals("gen_revoke.okay"))
                {
                  if (writer != null) writer.println("YES");
                }
                else {
                  if (writer != null) writer.println("NO");
                }
              }
              break;
            case FC_GET_HIDDEN:
              if (((String)loParsed.get(CNT_ITEM_GET_X)).equals("passphrase.enter") && writer != null) {
                String sPassphrase = input.getPassphrase();

                if (sPassphrase == null) {
                  // A null passphrase aborts the run at once; the finally block still closes both
                  // streams.
                  return RESULT_SIG_TERMINATED;
                }
                else {
                  writer.println(sPassphrase);
                }
              }
              break;
            case FC_GET_LINE:
              if (writer != null) {
                String sLine = input.getLine((String)loParsed.get(CNT_ITEM_GET_X));

                if (sLine == null) {
                  // A null answer from input cancels the interactive session the same way as a
                  // missing passphrase.
                  return RESULT_SIG_TERMINATED;
                }
                else {
                  writer.println(sLine);
                }
              }
              break;
            case FC_USERID_HINT:
              input.setUserName(getTailString(loParsed, CNT_ITEM_USERID_HINT));
              break;
            case FC_ALREADY_SIGNED:
              // This stores a RESULT_ constant through setReason, so RESULT_SIG_ALREADY (2) is
              // reported through the same channel as the REASON_ values.
              input.setReason(RESULT_SIG_ALREADY);
              break;
            case FC_SIG_CREATED:
              iResult = RESULT_SIG_CREATED;
              break;
            default:
            }
            break;
          case TYPE_PUBKEY:
            if (_loPublic == null) _loPublic = new LinkedList<GnuPGUser>();
            _loPublic.add((GnuPGUser)loParsed.get(1));
            break;
          case TYPE_SECKEY:
            if (_loSecret == null) _loSecret = new LinkedList<GnuPGUser>();
            _loSecret.add((GnuPGUser)loParsed.get(1));
            break;
          case TYPE_SEARCHED:
            // gpg --version also indents the continuation lines of its algorithm lists, where no
            // input is given
            if (input != null) input.setUserName((String)loParsed.get(1));
            break;
          default:
          }
        }
      }
    }
    catch (IOException ex) {
      System.out.println(ex.toString()); iResult = RESULT_NOT_INSTALLED;
    }
    catch (Throwable ex) {
      ex.printStackTrace();
    }
    finally {
      // Closing stdin lets gpg see end of input; close errors are ignored.
      try {
        if (writer != null) writer.close();
        if (reader != null) reader.close();
      }
      catch (Exception ex) {
      }
    }

    return iResult;
  }

  /**
   * Makes a linked list for each code.
   *
   * @return List code as Integer and Strings in it
   */
  private static List<Object> parseResponse(String sResponse) {
    List<Object> loParsed = new LinkedList<Object>();

    // Any line mentioning KEYEXPIRED is reduced to an ignored entry before other parsing, whatever
    // its prefix.
    if (sResponse.indexOf("KEYEXPIRED") >= 0) {
      loParsed.add(new Integer(CODE_UNDEF));
      return loParsed;
    }

    int iFrom = 0;
    int iAt;

    // The type prefix is only accepted if the first colon is within MAX_TYPE_LENGTH characters, so
    // "[GNUPG:] ..." (colon at 6) and "pub:..." (colon at 3) qualify while free text with a late
    // colon does not.
    if ((iAt = sResponse.indexOf(S_DIV, iFrom)) >= 0 && iAt <= MAX_TYPE_LENGTH) {
      int iCode = searchForCode(sResponse.substring(iFrom, iAt), _aoType);
      loParsed.add(new Integer(iCode));

      if (iCode == TYPE_GNUPG) {
        // status lines: "[GNUPG:] KEYWORD arg arg ..."
        iFrom = iAt + 3;

        if ((iAt = sResponse.indexOf(" ", iFrom)) >= 0) {
          loParsed.add(new Integer(searchForCode(sResponse.substring(iFrom, iAt), _aoFc)));

          iFrom = iAt + 1;
          while ((iAt = sResponse.indexOf(" ", iFrom)) >= 0) {
            loParsed.add(sResponse.substring(iFrom, iAt));
            iFrom = iAt + 1;
          }
          loParsed.add(sResponse.substring(iFrom));
          return loParsed;
        }

        // A status line with no arguments, such as a bare keyword, yields only the type and
        // keyword codes; handlers reading argument indexes must not receive such a line.
        loParsed.add(new Integer(searchForCode(sResponse.substring(iFrom), _aoFc)));
      }
      else if (iCode != CODE_UNDEF) {
        // colon separated fields; text after the last colon is not kept
        iFrom = iAt + S_DIV.length();
        while ((iAt = sResponse.indexOf(S_DIV, iFrom)) >= 0) {
          loParsed.add(sResponse.substring(iFrom, iAt));
          iFrom = iAt + S_DIV.length();
        }

        switch (iCode) {
        case TYPE_PUBKEY:
        case TYPE_SECKEY:
          {
            GnuPGKey key = new GnuPGKey((Integer)loParsed.get(CNT_FIELD_TYPE),
                                        (String)loParsed.get(CNT_FIELD_LENGTH_KEY),
                                        (String)loParsed.get(CNT_FIELD_ALGO_KEY),
                                        (String)loParsed.get(CNT_FIELD_ID_KEY),
                                        (String)loParsed.get(CNT_FIELD_DATE_CREATION),
                                        (String)loParsed.get(CNT_FIELD_DATE_EXPIRATION));

            // Secret-key lines carry no validity or trust, so both are passed as null for
            // TYPE_SECKEY.
            _user = new GnuPGUser(iCode == TYPE_SECKEY ? 
              null : 
              (String)loParsed.get(CNT_FIELD_VALIDITY), iCode == TYPE_SECKEY ? 
              null : 
              (String)loParsed.get(CNT_FIELD_TRUST));

            // A status field ending in "D" marks the key disabled.
            if (iCode != TYPE_SECKEY &&
                ((String)loParsed.get(CNT_FIELD_STATUS)).endsWith("D")) {
              _user.setValidity(TRUST_DISABLED);
            }

            _user.setPrimaryKey(key);

            // Inserting the user at index 1 shifts every later field right by one; command reads
            // the user back from index 1 for TYPE_PUBKEY and TYPE_SECKEY.
            loParsed.add(CNT_FIELD_VALIDITY, _user);
            // Only public users are indexed by key ID; updateKeys later looks up secret users here
            // to pair them.
            if (iCode == TYPE_PUBKEY) _ht.put(key.getID(), _user);
          }
          break;
        case TYPE_SSBKEY:
        case TYPE_SUBKEY:
          if (_user != null) {
            _user.addSubkey(new GnuPGKey((Integer)loParsed.get(CNT_FIELD_TYPE),
                                         (String)loParsed.get(CNT_FIELD_LENGTH_KEY),
                                         (String)loParsed.get(CNT_FIELD_ALGO_KEY),
                                         (String)loParsed.get(CNT_FIELD_ID_KEY),
                                         (String)loParsed.get(CNT_FIELD_DATE_CREATION),
                                         (String)loParsed.get(CNT_FIELD_DATE_EXPIRATION)));
          }
          break;
        case TYPE_USERID:
          if (_user != null) _user.addName(new GnuPGName((String)loParsed.get(CNT_FIELD_ID_USER),
                                                         _user.getPrimaryKey().getID()));
          break;
        case TYPE_PHOTOID:
          if (_user != null) _user.addName(new GnuPGPhoto(_user.getPrimaryKey().getID()));
          break;
        case TYPE_FINGERPRINT:
          if (_user != null) {
            // A fingerprint line belongs to the key listed just before it: the last subkey if any
            // exists, otherwise the primary key. This relies on gpg emitting each fpr line right
            // after its key line.
            if (_user.getSubkeys().size() > 0) {
              _user.getSubkeys().getLast().setFingerprint((String)loParsed.get(CNT_FIELD_FINGERPRINT));
            }
            else {
              _user.getPrimaryKey().setFingerprint((String)loParsed.get(CNT_FIELD_FINGERPRINT));
            }
          }
          break;
        default:
        }
      }
    }
    else if (sResponse.startsWith("sig")) {
      if (_vectorSigs != null) {
        _vectorSigs.
        add(sResponse.charAt(COL_SIG) == ' '
            ?
            sResponse.substring(COL_SIG + 1) :
            sResponse.substring(COL_SIG));
      }
      loParsed.add(new Integer(CODE_UNDEF));
    }
    else if (sResponse.startsWith("pub") || sResponse.startsWith("uid")) 
    {
      loParsed.add(new Integer(CODE_UNDEF));

      // A pub or uid line closes the signatures of the previous name. If the previous name
      // collected none, the list is kept open and the new line does not advance the name iterator.
      if (_vectorSigs != null) {
        if (_vectorSigs.size() > 0) {
          _name.setSignatures(_vectorSigs);
          _vectorSigs = null;
        }
        else {
          return loParsed;
        }
      }

      String s = sResponse.substring(COL_SIG_USER_ID);
      // Revoked user IDs are not matched to a name, so the iterator only advances for IDs listed
      // in the user; their order must match gpg's listing order.
      if (!s.startsWith("[revoked]") && _iteratorNames != null && _iteratorNames.hasNext()) {
        _name = _iteratorNames.next();

        // Photo icons are numbered from _indexPhoto, which checkSignatures resets to 1 before each
        // run.
        if (_sDirPhoto != null && _name.getClass() == GnuPGPhoto.class) {
          ((GnuPGPhoto)_name).createIcon(_user, _sDirPhoto, _indexPhoto++);
        }
        _vectorSigs = new Vector<String>();
      }
    }
    else if (sResponse.startsWith("sub")) {
      if (_name != null && _vectorSigs != null) {
        _name.setSignatures(_vectorSigs);
        _vectorSigs = null;
      }

      loParsed.add(new Integer(CODE_UNDEF));
    }
    else {
      // Key server search output is recognised by a "Keys" heading, an "(N" entry line, or a line
      // starting with two whitespace characters; charAt(1) assumes such lines are at least two
      // characters long.
      if (sResponse.length() > 0 &&
          (sResponse.startsWith(S_MARK_SEARCH_RESULT_HEADING)
           ||
           (sResponse.charAt(0) == '(' && Character.isDigit(sResponse.charAt(1)))
           ||
           (Character.isWhitespace(sResponse.charAt(0)) &&
            Character.isWhitespace(sResponse.charAt(1)))))
      {
        loParsed.add(new Integer(TYPE_SEARCHED));
        loParsed.add(sResponse);
      }
      else {
        loParsed.add(new Integer(CODE_UNDEF));
      }
    }

    return loParsed;
  }

  /**
   * Joins items from iCount to the end with single spaces so a user name split on spaces is
   * rebuilt; returns null when iCount is past the last item.
   */
  private static String getTailString(List<?> loParsed, int iCount) {
    String sTail = null;

    for (; iCount < loParsed.size(); iCount++) {
      sTail = (sTail == null ?
               (String)loParsed.get(iCount) :
               sTail + " " + loParsed.get(iCount));
    }

    return sTail;
  }

  /**
   * Binary search over a table sorted by key; returns the mapped code, or CODE_UNDEF when the
   * key is absent. An unsorted table gives wrong misses, not an error.
   */
  private static int searchForCode(String sKey, GnuPGCode[] aoGPG) {
    int iFrom = 0;
    int iTo = aoGPG.length - 1;

    while (iFrom <= iTo) {
      int iAt = (iFrom + iTo) / 2;

      int iResult;
      if ((iResult = sKey.compareTo(aoGPG[iAt].s)) == 0) {
        return aoGPG[iAt].iCode;
      }
      else if (iResult < 0) {
        iTo = iAt - 1;
      }
      else {
        iFrom = iAt + 1;
      }
    }

    return CODE_UNDEF;
  }

  private static Hashtable<String, GnuPGUser> _ht = null;
  private static Iterator<GnuPGName> _iteratorNames = null;
  private static LinkedList<GnuPGUser> _loPublic = null;
  private static LinkedList<GnuPGUser> _loSecret = null;
  private static LinkedList<GnuPGSystemKey> _loUnimported = null;
  private static Logger _logger = null;
  private static GnuPGName _name = null;
  private static GnuPGProgressMonitor _monitor = null;
  private static GnuPGUpdateManager _manUpdate = null;
  private static GnuPGUser _user = null;
  private static GnuPGVersion _version = null;
  private static String _sDirPhoto = null;
  private static String _sPathGpg = "";
  private static Set<GnuPGUser> _setPublic = null;
  private static Set<GnuPGUser> _setSecret = null;
  private static Vector<String> _vectorSigs = null;
  private static int _indexPhoto = 0;

  private static final String S_HOME = "Home: ";
  private static final String S_MARK_SEARCH_RESULT_HEADING = "Keys";
  private static final String S_VERSION = "gpg (GnuPG) ";

  private static final int CODE_UNDEF = -1;

  private static final int TYPE_GNUPG = 0;
  private static final int TYPE_SECKEY = 1;
  private static final int TYPE_SSBKEY = 2;
  private static final int TYPE_PUBKEY = 3;
  private static final int TYPE_SUBKEY = 4;
  private static final int TYPE_USERID = 5;
  private static final int TYPE_PHOTOID = 6;
  private static final int TYPE_FINGERPRINT = 7;
  private static final int TYPE_SEARCHED = 8;

  private static final int FC_GOODSIG = 1;
  private static final int FC_EXPSIG = 2;
  private static final int FC_EXPKEYSIG = 3;
  private static final int FC_BADSIG = 4;
  private static final int FC_ERRSIG = 5;
  private static final int FC_VALIDSIG = 6;
  private static final int FC_ENC_TO = 8;
  private static final int FC_NODATA = 9;
  private static final int FC_UNEXPECTED = 10;
  private static final int FC_TRUST_UNDEFINED = 11;
  private static final int FC_TRUST_NEVER = 12;
  private static final int FC_TRUST_MARGINAL = 13;
  private static final int FC_TRUST_FULL = 14;
  private static final int FC_TRUST_ULTIMATE = 15;
  private static final int FC_GET_BOOL = 16;
  private static final int FC_GET_HIDDEN = 17;
  private static final int FC_GET_LINE = 18;
  private static final int FC_BAD_PASSPHRASE = 19;
  private static final int FC_USERID_HINT = 20;
  private static final int FC_ALREADY_SIGNED = 21;
  private static final int FC_SIG_CREATED = 22;
  private static final int FC_IMPORTED = 23;
  private static final int FC_IMPORT_OK = 24;
  private static final int FC_NO_SECKEY = 25;
  private static final int FC_PROGRESS = 26;
  private static final int FC_DECRYPTION_OK = 27;
  private static final int FC_DECRYPTION_NG = 28;

  private static final int CNT_ITEM_GET_X = 2;
  private static final int CNT_ITEM_FINGERPRINT = 3;
  private static final int CNT_ITEM_USERID_HINT = 3;
  private static final int CNT_ITEM_LONG_ID = 2;
  private static final int CNT_ITEM_X_SIG = 3;
  private static final int CNT_ITEM_VALIDSIG_TIMESTAMP = 4;
  private static final int CNT_ITEM_ERRSIG_RC = 7;
  private static final int CNT_FIELD_TYPE = 0;
  private static final int CNT_FIELD_VALIDITY = 1;
  private static final int CNT_FIELD_LENGTH_KEY = 2;
  private static final int CNT_FIELD_ALGO_KEY = 3;
  private static final int CNT_FIELD_ID_KEY = 4;
  private static final int CNT_FIELD_DATE_CREATION = 5;
  private static final int CNT_FIELD_DATE_EXPIRATION = 6;
  private static final int CNT_FIELD_TRUST = 8;
  private static final int CNT_FIELD_ID_USER = 9;
  private static final int CNT_FIELD_FINGERPRINT = 9;
  private static final int CNT_FIELD_STATUS = 11;
  private static final int COL_SIG = 12;
  private static final int COL_SIG_USER_ID = 31;

  /**
   * Longest type prefix before its colon; "[GNUPG" is exactly 6 characters.
   */
  private static final int MAX_TYPE_LENGTH = 6;

  private static final char CASE_ERRSIG_ALGORITHM = '4';
  private static final char CASE_ERRSIG_NO_PUBKEY = '9';

  private static final String S_DIV = ":";

  /**
   * Must stay sorted by String.compareTo order because searchForCode does a binary search; an
   * entry out of order is silently never found and its lines fall through as CODE_UNDEF. "[GNUPG"
   * sorts first since '[' precedes lowercase letters.
   */
  private static final GnuPGCode[] _aoType =
    {
    new GnuPGCode("[GNUPG", TYPE_GNUPG),
    new GnuPGCode("fpr", TYPE_FINGERPRINT),
    new GnuPGCode("pub", TYPE_PUBKEY),
    new GnuPGCode("sec", TYPE_SECKEY),
    new GnuPGCode("ssb", TYPE_SSBKEY),
    new GnuPGCode("sub", TYPE_SUBKEY),
    new GnuPGCode("uat", TYPE_PHOTOID),
    new GnuPGCode("uid", TYPE_USERID)
  };

  /**
   * Sorted by String.compareTo for the binary search in searchForCode; underscore sorts after
   * uppercase letters, which is why "BADSIG" precedes "BAD_PASSPHRASE" and "IMPORTED" precedes
   * "IMPORT_OK". Insert new keywords keeping this order.
   */
  private static final GnuPGCode[] _aoFc =
    {
    new GnuPGCode("ALREADY_SIGNED", FC_ALREADY_SIGNED),
    new GnuPGCode("BADSIG", FC_BADSIG),
    new GnuPGCode("BAD_PASSPHRASE", FC_BAD_PASSPHRASE),
    new GnuPGCode("DECRYPTION_FAILED", FC_DECRYPTION_NG),
    new GnuPGCode("DECRYPTION_OKAY", FC_DECRYPTION_OK),
    new GnuPGCode("ENC_TO", FC_ENC_TO),
    new GnuPGCode("ERRSIG", FC_ERRSIG),
    new GnuPGCode("EXPKEYSIG", FC_EXPKEYSIG),
    new GnuPGCode("EXPSIG", FC_EXPSIG),
    new GnuPGCode("GET_BOOL", FC_GET_BOOL),
    new GnuPGCode("GET_HIDDEN", FC_GET_HIDDEN),
    new GnuPGCode("GET_LINE", FC_GET_LINE),
    new GnuPGCode("GOODSIG", FC_GOODSIG),
    new GnuPGCode("IMPORTED", FC_IMPORTED),
    new GnuPGCode("IMPORT_OK", FC_IMPORT_OK),
    new GnuPGCode("NODATA", FC_NODATA),
    new GnuPGCode("NO_SECKEY", FC_NO_SECKEY),
    new GnuPGCode("PROGRESS", FC_PROGRESS),
    new GnuPGCode("SIG_CREATED", FC_SIG_CREATED),
    new GnuPGCode("TRUST_FULLY", FC_TRUST_FULL),
    new GnuPGCode("TRUST_MARGINAL", FC_TRUST_MARGINAL),
    new GnuPGCode("TRUST_NEVER", FC_TRUST_NEVER),
    new GnuPGCode("TRUST_ULTIMATE", FC_TRUST_ULTIMATE),
    new GnuPGCode("TRUST_UNDEFINED", FC_TRUST_UNDEFINED),
    new GnuPGCode("UNEXPECTED", FC_UNEXPECTED),
    new GnuPGCode("USERID_HINT", FC_USERID_HINT),
    new GnuPGCode("VALIDSIG", FC_VALIDSIG)
  };
}
