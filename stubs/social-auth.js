// Stand-in for the Google and Facebook sign-in services (not rebuilt here): an auth adapter of
// Parse Server that makes no remote call and accepts only what the app's stand-in sign-in hands
// out: authData {id, id_token} (Google) or {id, access_token} (Facebook), the token being
// "signin-<provider>-<id>".
const Parse = require('parse/node');

module.exports = (provider) => ({
  validateAuthData: async (authData) => {
    const token = authData && (authData.id_token || authData.access_token);
    if (!authData || !authData.id || token !== `signin-${provider}-${authData.id}`) {
      throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, `${provider} auth is invalid for this user.`);
    }
  },
  validateAppId: async () => {},
});
