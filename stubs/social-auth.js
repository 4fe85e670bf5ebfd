// Stand-in for the Google and Facebook sign-in services (not rebuilt here): an auth adapter of
// Parse Server that makes no remote call and accepts only what the app's stand-in sign-in hands
// out, authData {id, token} with token "signin-<provider>-<id>".
const Parse = require('parse/node');

module.exports = (provider) => ({
  validateAuthData: async (authData) => {
    if (!authData || !authData.id || authData.token !== `signin-${provider}-${authData.id}`) {
      throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, `${provider} auth is invalid for this user.`);
    }
  },
  validateAppId: async () => {},
});
