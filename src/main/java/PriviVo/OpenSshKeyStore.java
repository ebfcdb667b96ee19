package PriviVo;

/**
 * Store for OpenSSH key files (store types 11 and 12); it reads the public key blob the same way.
 */
class OpenSshKeyStore extends BaseCertificateStore {
}
